/*
 * Converts strings to and from Base64 using the platform default charset, returning null for empty
 * input. It also serves as an RxJava function that maps any throwable it receives to -1.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;

import io.reactivex.functions.Function;

public class Base64Codec implements Function
{
	public Base64Codec(ListResultLoader loader)
	{
    }

    public static @Nullable String decodeBase64(@Nullable String s)
    {
        // A null or empty string returns null rather than an empty result.
        if(TextUtils.isEmpty(s))
            return null;
        try
        {
            return new String(Base64.decode(s.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
        } catch (Exception e)
        {
            // Malformed Base64 input also gives null, so callers cannot tell it apart from empty
            // input.
            return null;
        }
    }

    public static @Nullable String encodeBase64(@Nullable String s)
    {
        if(TextUtils.isEmpty(s))
            return null;
        return new String(Base64.encode(s.getBytes(), Base64.DEFAULT), Charset.defaultCharset());
    }

    @Override
    public Object apply(Object obj) throws Exception
    {
    	Throwable e = (Throwable)obj;
    	// Every input yields -1; an object that is not a Throwable fails the cast first.
    	return -1;
    }
}
