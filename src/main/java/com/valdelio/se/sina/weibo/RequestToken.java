/*
 * A Token built from a server response string, handed unchanged to Token.
 */
package com.valdelio.se.sina.weibo;

public class RequestToken extends Token {

	public RequestToken(String response) {
		super(response);
	}

}
