/*
 * Mac OS X system implementation that starts the AWT toolkit when the class loads and reports JNI
 * version 25. It opens URLs by finding com.apple.eio.FileManager.openURL through reflection inside
 * a privileged action and then invoking it.
 */
package org.lwjgl;

import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

class MacOSXSysImplementation extends J2SESysImplementation {
	static {
		Toolkit.getDefaultToolkit();
	}
	public int getRequiredJNIVersion() {
		return 25;
	}

	public boolean openURL(final String url) {
		try {
			java.lang.reflect.Method openURL_method = (java.lang.reflect.Method)AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					try {
						Class fileManager = Class.forName("com.apple.eio.FileManager");
						// The String class is looked up once and cached in the static stringClass.
						return fileManager.getMethod("openURL", new Class[]{stringClass == null ? stringClass = classForName("java.lang.String") : stringClass});
					} catch (Exception e) {
						LWJGLUtil.log("Exception occurred while trying to invoke browser: " + e);
						return null;
					}
				}
			});
			// If the lookup returned null, invoke throws NullPointerException, which is caught
			// below and turned into false.
			openURL_method.invoke(null, new Object[]{url});
			return true;
		} catch (Exception e) {
			LWJGLUtil.log("Exception occurred while trying to invoke browser: " + e);
			return false;
		}

	}

	static Class stringClass;
	static Class classForName(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// A missing class is rethrown as NoClassDefFoundError, with the original exception
				// as its cause.
				NoClassDefFoundError error = new NoClassDefFoundError();
				error.initCause(e);
				throw error;
			}
		} catch (Throwable t) {
			throw uncheckedException(t);
		}
	}

	/**
	 * The unchecked cast to T lets any Throwable, checked or not, be rethrown without being
	 * declared, so the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException uncheckedException(Throwable t) throws T {
		throw (T)t;
	}
}
