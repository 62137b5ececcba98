/*
 * Extends the EmailManager contract with operations that each return an EmailObject or a list of
 * them. They are built either from a prepared EmailObject or from a report name, a map of named
 * beans and an e-mail Perfil. Every method is scoped by an Org and a Usuario and can throw
 * RemoteException as well as GenericException, so callers must handle both.
 */
package financeiro.manager.email;

import base.beansutils.EmailObject;
import base.manager.mail.EmailManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.EmailFinanceiroManagerImpl;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.IBoletoEmail;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;

@RMI(EmailFinanceiroManagerImpl.class)
public interface EmailFinanceiroManager extends EmailManager {

	/**
	 * The only overload that starts from a ready EmailObject; the other two variants of this name
	 * rebuild one from a report and beans.
	 */
	public abstract EmailObject enviaEmailBoleto(EmailObject objetoEmail, Org org, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Has the same parameter list as enviaEmailCartaCobranca below, so the two differ only in the
	 * operation the implementation performs.
	 */
	public abstract EmailObject enviaEmailBoleto(String report, Map<String, Object> beans, Perfil perfilEmail, Org org, Usuario usuario) throws GenericException, RemoteException;

	public abstract EmailObject enviaEmailCartaCobranca(String report, Map<String, Object> beans, Perfil perfilEmail, Org org, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * Deprecated, but still part of the contract, so every implementation must keep providing it;
	 * it adds a list of Boleto to the report-based parameters.
	 */
	@Deprecated
	public abstract EmailObject enviaEmailBoleto(String report, Map<String, Object> beans, Perfil perfilEmail, Org org, Usuario usuario, ArrayList<Boleto> boletosGerados) throws GenericException, RemoteException;

	/**
	 * Takes the boletos through the IBoletoEmail interface and a class name as a String, not as a
	 * Class object, and returns a list rather than a single EmailObject.
	 */
	public ArrayList<EmailObject> agrupaEmailDeBoletosPorPagador(final ArrayList<IBoletoEmail> boletosEmail, String classeBoleto, Org org, Usuario usuario) throws GenericException, RemoteException;

}
