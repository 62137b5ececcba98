package jdaap.gui.util;

/**
 * The text helpers under the name the screens import: the same ones as base.util.StringUtil.
 */
public class StringUtil extends base.util.StringUtil {
}
