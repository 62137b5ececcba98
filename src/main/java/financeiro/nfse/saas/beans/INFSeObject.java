/*
 * Common serializable marker type implemented by both the NFS-e and NF-e query result beans.
 */
package financeiro.nfse.saas.beans;

import java.io.Serializable;

public interface INFSeObject extends Serializable{
	
}
