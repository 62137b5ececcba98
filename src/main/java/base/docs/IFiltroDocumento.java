package base.docs;

/**
 * A record a document (contract, agreement term) can be generated for.
 */
public interface IFiltroDocumento {

}
