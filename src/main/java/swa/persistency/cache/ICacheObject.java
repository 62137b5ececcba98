package swa.persistency.cache;

/**
 * A bean that findByCache keeps, by the id it gives.
 */
public interface ICacheObject {

	Integer getIdCacheObject();
}
