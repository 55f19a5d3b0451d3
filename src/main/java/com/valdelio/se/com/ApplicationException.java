/*
 * Checked exception whose message is exactly the message id given.
 */
package com.valdelio.se.com;

public class ApplicationException extends java.lang.Exception {
	private static final long serialVersionUID = 999788617835501445L;

	public ApplicationException(String messageId) {
		super(messageId);
	}
}
