/*
 * Manages the links between collection companies, their debtors and users, building on the generic
 * ObjectManagerImpl queries. desvincularDevedorEmpresaCobranca works in one transaction. For each
 * given debtor it removes the link to its company and that company's links to the debtor's
 * still-open receivable transactions. The two read methods apply the same visibility rule. A user
 * with no rows in tb_usuario_empresa_cobranca sees every company and debtor. A user with such rows
 * is limited to the companies linked to them.
 */
package financeiro.manager.impl.cobranca;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.cobranca.EmpresaCobrancaManager;
import financeiro.persistencia.tables.EmpresaCobranca;
import financeiro.persistencia.tables.EmpresaCobrancaDevedor;
import financeiro.persistencia.tables.IPagadorInadimplente;
import financeiro.persistencia.tables.UsuarioEmpresaCobranca;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class EmpresaCobrancaManagerImpl extends ObjectManagerImpl implements EmpresaCobrancaManager {

	public EmpresaCobrancaManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public void desvincularDevedorEmpresaCobranca(ArrayList<IPagadorInadimplente> devedores, Usuario usuario) throws GenericException, RemoteException {
		if (Validate.isEmpty(devedores)) {
			throw new GenericException("Nenhum devedor informado.");
		}
		
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para esta operação");
		}
		
		// All debtors are unlinked in a single transaction, so a failure on any one of them rolls
		// back the deletes already made for earlier ones.
		Transaction trx = DataModulo.newTransaction();
		boolean falhou = false;
		try {
			trx.startTransaction();
			
			for (IPagadorInadimplente devedor : devedores) {
				trx.execute(" delete " +
					" from" +
					" tb_empresa_cobranca_devedor " +
					" where " +
					" id_pagador = '" + devedor.idPagador() + "' " +
					" and id_org = '" + devedor.idOrg() + "' " +
					" and id_empresa_cobranca = '" + devedor.idEmpresaCobranca() + "' ");
				
				// Only links to transactions the debtor still owes in that organisation are
				// removed. These are active '+' entries with a positive value, not from
				// REEMBOLSO_CONVENIO, and whose situation is none of the listed ones such as PAGO
				// or BAIXADA. Links to other transactions remain.
				trx.execute(" delete ect " +
					" from" +
					" tb_empresa_cobranca_transacao ect " +
					"     inner join tb_transacao t on t.id_transacao = ect.id_transacao " +
					" where " +
					" t.id_pagador = '" + devedor.idPagador() + "' " +
					" and ect.id_empresa_cobranca = '" + devedor.idEmpresaCobranca() + "' " +
					" and t.status = 'ATIVO' " +
					" and t.operacao = '+' " +
					" and t.valor > 0 " +
					" and t.id_org = '" + devedor.idOrg() + "' " +
					" and t.origem not in ('REEMBOLSO_CONVENIO') " + 
					" and t.situacao not in ('PAGO', 'BAIXADA', 'CONVENIO', 'RESPONSAVEL', 'ACD', 'CAN', 'BXD') ");
			}
			
			trx.commitTransaction();
		}
		catch (Exception e) {
			// falhou records that an exception is already on its way out. A failure to close the
			// connection in finally is then only printed and does not replace that exception.
			falhou = true;
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			}
			catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				trx.closeConnection();
			}
			catch (SQLException e1) {
				e1.printStackTrace();
				if (!falhou) {
					throw new GenericException(e1);
				}
			}
		}
		
	}

	@Override
	public boolean possuiVinculoCarteiraEmpresaCobranca(Perfil pagador, Usuario usuario) throws GenericException, RemoteException {
		if (pagador == null || pagador.getIdPerfil() == null) {
			throw new GenericException("O pagador é obrigatório para validar o vínculo da carteira");
		}
		
		if (usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("O pagador é obrigatório para validar o vínculo da carteira");
		}
		
		// se o usuario estiver vinculado a alguma empresa de cobranca precisa estar dentro das carteiras dela para poder visualiza-la
		// se ele não estiver vinculado a nenhuma então ele pode visualizar qualquer devedor
		UsuarioEmpresaCobranca uec = new UsuarioEmpresaCobranca();
		uec.setIdUsuario(usuario.getIdUsuario());
		ArrayList<UsuarioEmpresaCobranca> empresasVinculadas = (ArrayList<UsuarioEmpresaCobranca>) findByOthersFields(uec, usuario);
		if (empresasVinculadas.isEmpty()) { // se não estiver vinculado a empresa alguma, então ele pode visualizar qualquer um
			return true;
		}
		
		EmpresaCobrancaDevedor ecd = new EmpresaCobrancaDevedor();
		ecd.setIdPagador(pagador.getIdPerfil());
		// The IN list is built from the idEmpresaCobranca of every link found for the user. The
		// debtor is visible when it sits in the portfolio of at least one of those companies.
		String where = " ecd.id_empresa_cobranca in (" + StringUtil.commafyIds(empresasVinculadas, "idEmpresaCobranca") + ") ";
		ArrayList<EmpresaCobrancaDevedor> carteiras = (ArrayList<EmpresaCobrancaDevedor>) findByOthersFields(ecd, usuario, where, null, 1);
		// Only whether a matching row exists decides the answer.
		return carteiras.isEmpty() ? false : true;
	}

	@Override
	public List<EmpresaCobranca> findEmpresasCobrancaPorUsuario(IUsuario usuario) throws GenericException, RemoteException {
		if (usuario == null || usuario.idUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para a consulta");
		}
		
		EmpresaCobranca ec = new EmpresaCobranca();
		// This is the visibility rule in SQL. The count branch lets every company through when the
		// user has no link rows. Otherwise the exists branch keeps only companies linked to the
		// user. The clause and the ordering by ec.nome both refer to the outer table as ec, so
		// they depend on that alias in the generated query.
		String where = " ((select count(x.id_usuario_empresa_cobranca) from tb_usuario_empresa_cobranca x where x.id_usuario = '" + usuario.idUsuario() + "') = 0 " + 
			" or exists (" + 
			"\tselect " + 
			"\t\t1 " + 
			"\tfrom " + 
			"\t\ttb_usuario_empresa_cobranca ecd " + 
			"\twhere " + 
			"\t\tecd.id_empresa_cobranca = ec.id_empresa_cobranca " + 
			" \tand ecd.id_usuario = '" + usuario.idUsuario() + "' " +
			" ) ) ";
		return findByOthersFields(ec, (Base) usuario, where, "ec.nome asc", null);
	}
	
}
