package com.ag.common.net;

/**
 * One reply of the backend: its code and message, its "data" decoded into the callback's type
 * (t) and the same data as text (data: a JSON string's own value, otherwise the JSON text).
 */
public class ZResult<T> {

	public int resultCode;
	public String resultMessage;
	public T t;
	public String data;

}
