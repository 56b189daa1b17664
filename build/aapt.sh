#!/bin/sh
# Build step run by pom.xml (generate-sources): unpacks the AAR libraries that
# maven-dependency-plugin copied, puts their classes on the class path, links the
# app's resources with theirs through Debian's aapt into R.java and a resource
# package, and tells Robolectric where those are.
# Usage: aapt.sh <project dir> <target dir> <framework-res.apk>
set -e
base=$1; target=$2; framework=$3
aar=$target/aar
mkdir -p "$aar/main" "$aar/test" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/merged-assets"

unpack() { # $1 = folder of .aar files, $2 = where to unpack, $3 = classes folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$2/$(basename "$f" .aar)
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      # aapt2-only <id name="x"/> into the form aapt reads
      if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +; fi
      touch "$d/.done"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$3"; fi
    done
  done
}
unpack "$aar/main-files" "$aar/main" "$target/classes"
unpack "$aar/test-files" "$aar/test" "$target/test-classes"

resdirs=""; packages=""
rm -rf "$target/merged-assets"; mkdir -p "$target/merged-assets"
for d in "$aar"/main/*/; do
  if [ -d "$d/res" ]; then resdirs="$resdirs -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$target/merged-assets/"; fi
done
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$target/merged-assets/"; fi
packages=${packages#:}

out=$(aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $resdirs -A "$target/merged-assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages" 2>&1) || {
  echo "$out"; echo "aapt failed"; exit 1; }

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorsafen.mammary
PROPS
