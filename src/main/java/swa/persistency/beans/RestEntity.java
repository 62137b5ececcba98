package swa.persistency.beans;

/**
 * A bean read from a REST service, mapped like a table bean.
 */
public class RestEntity extends Base {
}
