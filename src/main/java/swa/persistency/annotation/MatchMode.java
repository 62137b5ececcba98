package swa.persistency.annotation;

/**
 * How a set value of a filter bean becomes a condition: DEFAULT compares strings
 * with like '%value%' and other values with =; EXACT and EXACT_V2 always compare with =.
 */
public enum MatchMode {
	DEFAULT, EXACT, EXACT_V2
}
