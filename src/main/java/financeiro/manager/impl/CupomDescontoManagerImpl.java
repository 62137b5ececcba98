/*
 * Looks up a discount coupon by its code and, if it is usable, consumes one use by raising its
 * usage count in the same transaction. It also deletes a coupon together with its rows that
 * restrict it to physical units and courses. The lookup can join a transaction the caller passes
 * in or open its own; the delete always opens, commits and closes its own.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.CupomDescontoManager;
import financeiro.persistencia.tables.cupom.CupomDesconto;
import financeiro.persistencia.tables.cupom.CupomDescontoCursoRestrito;
import financeiro.persistencia.tables.cupom.CupomDescontoUnidadeFisicaRestrita;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class CupomDescontoManagerImpl extends ObjectManagerImpl implements
		CupomDescontoManager {

	public CupomDescontoManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public CupomDesconto obterCupomDesconto(String codigoCupom,
			Transaction trx, Usuario usuario) throws GenericException,
			RemoteException {
		// A null or empty code returns null before any transaction is opened or the database is
		// touched.
		if (Validate.isNullOrEmpty(codigoCupom))
			return null;
		// closeConnection records whether this method owns the transaction, so only a transaction
		// opened here is committed and closed here; a caller's transaction is left open for the
		// caller to commit.
		boolean closeConnection = false;
		if (trx == null) {
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trx.startTransaction();

				// Single quotes in the code are doubled so the value stays inside the SQL string
				// literal, e.g. O'X becomes 'O''X'.
				CupomDesconto cupom = findByPrimaryKey(
						new CupomDesconto(), trx, usuario,
						" cd.codigo_cupom = '" + codigoCupom.replace("'", "''") + "' ");
				if (cupom == null)
					return null;

				// Verificando validade e limite
				Date hoje = DateUtil.getSQLDate();
				Integer qtd = cupom.getQtdUtilizada();
				// A coupon that has never been used may carry a null count, which counts as zero.
				if (qtd == null)
					qtd = 0;

				// The coupon must be ATIVO, today must fall inside the start and end dates (both
				// ends inclusive), and the count must be below the maximum; e.g. with a maximum of
				// 10, a count of 9 passes and is saved as 10, and the next call fails.
				if ("ATIVO".equals(cupom.getStatus())
						&& DateUtil.compareOnlyDates(
								cupom.get_dataInicioPeriodoLetivo(), hoje) <= 0
						&& DateUtil.compareOnlyDates(
								cupom.get_dataTerminoPeriodoLetivo(), hoje) >= 0
						&& qtd < cupom.getQtdMaxima()) {
					qtd++;
					cupom.setQtdUtilizada(qtd);
					trx.update(cupom, usuario);
				} else
					throw new GenericException("Cupom de Desconto Inválido");

				if (closeConnection)
					trx.commitTransaction();
				return cupom;
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				throw new GenericException(e);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				throw new GenericException(e);
			} finally {
				if (closeConnection)
					trx.closeConnection();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	@Override
	public void removerCupomDesconto(CupomDesconto cupom, Usuario usuario)
			throws GenericException, RemoteException {
		if (cupom == null || cupom.getIdCupomDesconto() == null)
			throw new GenericException("Nenhum cupom de desconto informado.");

		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				trx.startTransaction();

				// The unit and course restriction rows that carry the coupon's id are deleted
				// before the coupon itself, all in one transaction, so a failure at any step rolls
				// back every delete.
				CupomDescontoUnidadeFisicaRestrita uf = new CupomDescontoUnidadeFisicaRestrita();
				uf.setIdCupomDesconto(cupom.getIdCupomDesconto());
				ArrayList<CupomDescontoUnidadeFisicaRestrita> dados1 = super
						.findByOthersFields(uf, trx, usuario);
				for (CupomDescontoUnidadeFisicaRestrita unidade : dados1) {
					trx.delete(unidade, usuario);
				}

				CupomDescontoCursoRestrito cr = new CupomDescontoCursoRestrito();
				cr.setIdCupomDesconto(cupom.getIdCupomDesconto());
				ArrayList<CupomDescontoCursoRestrito> dados2 = super
						.findByOthersFields(cr, trx, usuario);
				for (CupomDescontoCursoRestrito curso : dados2) {
					trx.delete(curso, usuario);
				}

				trx.delete(cupom, usuario);

				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				throw new GenericException(e);
			} finally {
				trx.closeConnection();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
}
