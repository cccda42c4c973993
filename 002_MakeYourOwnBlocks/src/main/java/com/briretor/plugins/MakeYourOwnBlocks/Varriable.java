/*
 * Pairs a script variable's type word with its parsed value.
 */
package com.briretor.plugins.MakeYourOwnBlocks;

import java.io.Serializable;

public class Varriable implements Serializable {
	String type;
	Object obj;
	
	public Varriable(String type, Object obj){
		this.type = type;
		this.obj = obj;
	}

}
