/*
 * Groups six package-visible String fields with no methods, so code in this package reads and
 * writes them directly.
 */
package eir.writer.email;

public class NameData {
	String prefix;
	String given;
	String family;
	String middle;
	String suffix;
	String display;
}
