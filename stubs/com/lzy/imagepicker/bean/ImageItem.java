/*
 * A small stand-in for the lzy ImagePicker's ImageItem, written for this app (the library is
 * served by no registry here). Only the members the app uses: the picked image's file path and a
 * name (the file's display name, which the app later replaces with the uploaded path).
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String name;
    public String path;
}
