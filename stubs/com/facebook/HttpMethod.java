/* Stand-in for the Facebook SDK's HTTP methods (see Session). */
package com.facebook;

public enum HttpMethod {
	POST
}
