package swa.persistency.util;

import java.math.BigDecimal;
import java.util.Date;

import swa.persistency.annotation.IgnoreMe;
import swa.persistency.beans.Base;
import swa.persistency.engine.Util;
import swa.persistency.engine.Util.Property;
import swa.persistency.exceptions.GenericException;

/**
 * Compares the stored columns of two beans of one class.
 */
public class ObjectComparator {

	/**
	 * Whether a @Field value of atual differs from the one of anterior (a missing anterior counts
	 * as a change). The audit columns of Base, that every write stamps, and @IgnoreMe values are left out.
	 */
	public boolean objectContainsChanges(Object atual, Object anterior) throws GenericException {
		if (atual == null || anterior == null) {
			return atual != anterior;
		}
		for (Property p : Util.getFields(atual.getClass())) {
			if (p.getter.getDeclaringClass() == Base.class || Util.findMethodAnnotation(p.getter, IgnoreMe.class) != null) {
				continue;
			}
			if (!same(p.get(atual), p.get(anterior))) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).getTime() == ((Date) b).getTime();
		}
		return a.equals(b);
	}
}
