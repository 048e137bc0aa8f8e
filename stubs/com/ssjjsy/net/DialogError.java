/* Stand-in for 4399's SDK (com.ssjjsy.net), a sign-in platform that is not rebuilt here. */
package com.ssjjsy.net;

public class DialogError {
}
