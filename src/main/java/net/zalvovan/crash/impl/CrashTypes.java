/*
 * Groups the crash-classification enums. OutOfMemoryType carries a numeric value, and
 * CrashType.toCode maps its eight constants to 1 through 8 in declaration order.
 */
package net.zalvovan.crash.impl;

class CrashTypes {

  enum OutOfMemoryType {
	DEFAULT_VALUE(-1),
	VM_OUT_OF_MEMORY(1),
	NATIVE_OUT_OF_MEMORY(2);

	int value;

	private OutOfMemoryType(int value) {
	  this.value = value;
	}

	int getValue() {
	  return value;
	}
  }

  enum CrashType {
	JAVA_UNCHECKED("JAVA_UNCHECKED"),
	JAVA_CHECKED("JAVA_CHECKED"),
	NDK("NDK"),
	UNITY_UNCHECKED("UNITY_UNCHECKED"),
	UNITY_CHECKED("UNITY_CHECKED"),
	ANR("ANR"),
	CUSTOM("CUSTOM"),
	PLATFORM("PLATFORM");

	private String label;

	private CrashType(String label) {
	  this.label = label;
	}

	static int toCode(CrashType type) {
	  if (type == JAVA_UNCHECKED)
		return 1;
	  else if (type == JAVA_CHECKED)
		return 2;
	  else if (type == NDK)
		return 3;
	  else if (type == UNITY_UNCHECKED)
		return 4;
	  else if (type == UNITY_CHECKED)
		return 5;
	  else if (type == ANR)
		return 6;
	  else if (type == CUSTOM)
		return 7;
	  else if (type == PLATFORM)
		return 8;

	  // Reached only for a null type, since every constant has its own branch above.
	  return -1;
	}
  }
}
