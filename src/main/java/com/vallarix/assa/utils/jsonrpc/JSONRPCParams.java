/*
 * Holds the protocol version enum that JSONRPCClient.create takes; VERSION_2 is its only value.
 */
package com.vallarix.assa.utils.jsonrpc;

/**
 * JSON-RPC的参数
 */
public class JSONRPCParams {
	/** 协议版本 */
	public enum Versions {
		VERSION_2
	}
}
