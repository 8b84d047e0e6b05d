/*
 * Serializable container for an array of Program entries. setProgram keeps the given array
 * reference without copying it, and getProgram hands out that same array. toString prints "null"
 * for a null array.
 */
package com.garlavo.android.nfl.library.bean.network;

import java.io.Serializable;
import java.util.Arrays;

public class Programs implements Serializable {

	private static final long serialVersionUID = -31244879771131128L;

	private Program[] program;

	public void setProgram(Program[] program) {
		this.program = program;
	}

	public Program[] getProgram() {
		return program;
	}

	@Override
	public String toString() {
		return "Programs [program=" + Arrays.toString(program) + "]";
	}
}
