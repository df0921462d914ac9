package com.welvanor.clipsaz.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoHandler {

    private static CryptoHandler instance;

    public static CryptoHandler getInstance() {
        if (instance == null) {
            instance = new CryptoHandler();
        }
        return instance;
    }

    // The ad-configuration endpoint and its token are hidden on purpose: no key ships with this
    // code and nothing here decodes them, so both answer null and the request fails on enqueue.
    public String encrypt(String value, Context context) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException {
        return null;
    }

    public String decrypt(String value, Context context) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException {
        return null;
    }
}
