package com.torlaria.util;

import java.io.Serializable;

/**
 * Class PatternMatch.
 *
 */
public class PatternMatch implements Serializable {
	static final long serialVersionUID = -2485122660514278276L;
	protected String pattern;
	protected String begin = null;
	protected String end = null;
	protected String exact = null;

	/**
	 * Constructor for PatternMatch.
	 *
	 * @param pattern String
	 */
	public PatternMatch(String pattern) {
		this.pattern = pattern;
		// Only the first "*" is a wildcard; any later "*" stays literal inside begin or end. A
		// null pattern throws NullPointerException here.
		int i = pattern.indexOf("*");
		if (i == -1)
			exact = pattern;
		else {
			if (i > 0)
				begin = pattern.substring(0, i);
			// A trailing or lone "*" leaves end null, so "*" alone matches every string.
			if (i < pattern.length() - 1)
				end = pattern.substring(i + 1);
		}
	}

	/**
	 * Method equals
	 *
	 * @param  a Object
	 * @return boolean
	 */
	public boolean equals(Object a) {
		if (a == null)
			return false;
		if (a instanceof PatternMatch)
			return ((PatternMatch) a).pattern.equals(pattern);
		return false;
	}

	/**
	 * Method getPattern
	 *
	 * @return String
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Method hashCode
	 *
	 * @return int
	 */
	public int hashCode() {
		return pattern.hashCode();
	}

	/**
	 * Method matches
	 *
	 * @param  s String
	 * @return boolean
	 */
	public boolean matches(String s) {
		if (exact != null)
			return s.equals(exact);
		if (begin != null && !s.startsWith(begin))
			return false;
		if (end != null && !s.endsWith(end))
			return false;
		return true;
	}

	/**
	 * Method matchScore
	 *
	 * @param  s String
	 * @return int
	 */
	public int matchScore(String s) {
		if (exact != null)
			return s.equals(exact) ? Integer.MAX_VALUE : 0;
		int score = 0;
		if (begin != null) {
			if (!s.startsWith(begin))
				return 0;
			score += begin.length();
		}
		if (end != null) {
			if (!s.endsWith(end))
				return 0;
			score += end.length() * 1000;
		}
		return score;
	}

	/**
	 * Method toString
	 *
	 * @return String
	 */
	public String toString() {
		return new StringBuffer().append("PatternMatch (").append(pattern).append(")").toString();
	}
}
