/*
 * Fetches, identifies and stores bank statement entries through a payment gateway implementation.
 * Each method picks the implementation from BoletoGatewayFactory by the gateway's name, passing
 * the cached SwaPayManager instance, and raises GenericException when none matches. The gateway's
 * results are persisted here: one updated entry after identification, or a bulk insert of a date
 * range's statement. ExtratoContaException from the gateway is printed and rewrapped as
 * GenericException, so callers handle one exception type. reimportarExtratoBancario builds on
 * verificaExtratoContaByDatas by clearing the range first.
 */
package financeiro.manager.impl.swa.pay;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.boleto.BoletoGatewayFactory;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.manager.swa.pay.PayExtratoContaManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class PayExtratoContaManagerImpl extends ObjectManagerImpl implements PayExtratoContaManager {

	public PayExtratoContaManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Has the gateway identify one statement entry, then saves the entry the gateway returned
	 * rather than the one passed in.
	 */
	@Override
	public void identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws RemoteException, GenericException {

		if (movimento == null || movimento.getIdBoletoGateway() == null || movimento.get_gateway() == null)
			throw new GenericException("Informe um movimento válido para a identificação");

		if (usuario == null || usuario.getIdUsuario() == null)
			throw new GenericException("Informe um usuário");

		ISwaPayBoletoGateway ig = BoletoGatewayFactory.getInstance().create(ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class),
				movimento.get_gateway());
		if (ig == null) {
			throw new GenericException("Nenhuma implementação encontrada para o gateway: " + movimento.get_gateway());
		}
		try {
			movimento = ig.identificarMovimentacao(movimento, usuario);
			// Applied to the returned object, so the gateway's version is the one that update
			// persists.
			movimento.setDadosBasicos(usuario, false);
			update(movimento, usuario);
		} catch (ExtratoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}

	}

	/**
	 * Imports the gateway's statement entries for inicio to fim and returns how many it returned.
	 * For example, a null or empty list skips the insert and returns 0.
	 */
	@Override
	public int verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {

		int result = 0;

		if (gateway == null || gateway.getIdBoletoGateway() == null) {
			throw new GenericException("Nenhum gateway informado para verificação do extrato bancário");
		}

		if (inicio == null || fim == null || usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Os campos de data início, data fim e usuário de processamento são obrigatórios para verificação do extrato.");
		}

		ISwaPayBoletoGateway ig = BoletoGatewayFactory.getInstance().create(ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class),
				gateway.getGateway());
		if (ig == null) {
			throw new GenericException("Nenhuma implementação encontrada para o gateway: " + gateway.getGateway());
		}
		try {
			List<PayExtratoConta> extrato = ig.verificaExtratoContaByDatas(gateway, inicio, fim, usuario);

			if (!Validate.isEmpty(extrato)) {
				// The raw cast requires the gateway to return an ArrayList, and the insert only
				// runs for a non-empty list.
				this.bulkInsert((ArrayList) extrato, null, 500, usuario);
			}

			// A null list counts as 0, so the result equals the number of entries handed to
			// bulkInsert.
			result = extrato == null ? 0 : extrato.size();

		} catch (ExtratoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}

		return result;
	}

	@Override
	public void reimportarExtratoBancario(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {

		if (gateway == null || gateway.getIdBoletoGateway() == null) {
			throw new GenericException("Nenhum gateway informado para verificação do extrato bancário");
		}

		if (inicio == null || fim == null || usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Os campos de data início, data fim e usuário de processamento são obrigatórios para verificação do extrato.");
		}

		// The gateway leaves out the entries it finds stored, so the range is deleted before the
		// import; the deleted entries are stored again when the import fails.
		PayExtratoConta filtro = new PayExtratoConta();
		filtro.setIdBoletoGateway(gateway.getIdBoletoGateway());
		// This gateway's stored entries dated in the range, filtered on data_movimento like the
		// delete below, are held in memory so they can be restored.
		ArrayList<?> anteriores = this.findByOthersFieldsDatas(filtro, inicio, fim, "pec.data_movimento", usuario);

		// between includes both ends, so entries dated exactly on inicio or fim are deleted as
		// well.
		this.executeQuery("delete from tb_pay_extrato_conta where id_boleto_gateway = " + gateway.getIdBoletoGateway() + " and data_movimento between '" + inicio + "' and '" + fim + "' ", usuario);

		try {
			// The returned count is discarded; only success or failure matters here.
			this.verificaExtratoContaByDatas(gateway, inicio, fim, usuario);
		} catch (GenericException e) {
			// Only a GenericException triggers the restore. The restored entries are inserted
			// again before the original exception is rethrown to the caller.
			this.bulkInsert(anteriores, null, 500, usuario, false);
			throw e;
		}

	}

}
