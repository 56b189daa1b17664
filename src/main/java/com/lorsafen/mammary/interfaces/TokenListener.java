/*
 * Delivers a token object together with a flag saying whether the token request succeeded.
 */
package com.lorsafen.mammary.interfaces;

import com.lorsafen.mammary.bean.TokenObject;

public interface TokenListener {
    void onTokenListener(TokenObject object, boolean succeed);
}
