/*
 * Factory that returns a fresh AuthCookieManager from every get call, reached through one shared
 * instance.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class InstanceSupplier implements Factory
{

	private static final InstanceSupplier INSTANCE = new InstanceSupplier();

	public static InstanceSupplier getInstance()
	{
		return INSTANCE;
	}

	@Override
	public Object get()
	{
		return new AuthCookieManager();
	}
}
