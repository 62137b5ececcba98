/*
 * Records bank-slip (boleto) payments against the transactions linked to each slip, and queries or
 * adjusts stored receipt rows. receberBoletos filters the slips, reloads each linked open or
 * partial transaction, and recomputes its charges and discounts at the receipt date. Depending on
 * the receipt method, it then adds a slip discount or drops charges, and passes the batch to
 * TransacaoManager.receberTransacao. Afterwards it marks the optional return file as processed.
 * buscarPagamentos aggregates a payer's receipts with grouped SQL, valorTotalRecebidoJacad sums
 * active receipts for a list of slips, and the two update methods each rewrite one column of one
 * receipt row.
 */
package financeiro.manager.impl;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoRecebimentoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class TransacaoRecebimentoManagerImpl extends ObjectManagerImpl 
		implements TransacaoRecebimentoManager {

	public TransacaoRecebimentoManagerImpl() throws RemoteException {
		super();
	}

	// Escapa barras invertidas e aspas de valores inseridos em literais SQL
	private static String escapeSql(String valor) {
		// Doubles backslashes and single quotes, e.g. O'Neil becomes O''Neil and a\b becomes a\\b,
		// so the value cannot close the surrounding literal.
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	@Override
	public ArrayList<TransacaoRecebimento> findByTransacao(Integer idTransacao, Usuario usuario) throws RemoteException, GenericException {
		// Selects with a TransacaoRecebimento prototype that carries only the transaction id;
		// usuario is not passed on.
		return QueryFactory.getInstance().newInstance(TransacaoRecebimento.class).select(new TransacaoRecebimento(null, idTransacao));
	}
	
	@Override
	public void receberBoletos(ArrayList boletos, 
			MetodoRecebimento mr, String tratamentoSobra, Usuario usuario) throws GenericException, RemoteException {
		// Delegates with a null BoletoArquivo, so no return-file row is updated.
		receberBoletos(boletos, mr, tratamentoSobra, usuario, null);
	}

	@Override
	public void receberBoletos(ArrayList boletos, MetodoRecebimento mr,
			String tratamentoSobra, Usuario usuario,
			BoletoArquivo boletoArquivo) throws GenericException,
			RemoteException {
		
		// Each check guards a value used below: the account id builds ac, and the receipt type is
		// passed to every receberTransacao call.
		if (boletos == null) {
			throw new GenericException("Boletos devem ser informados.");
		}
		
		if (mr == null) {
			throw new GenericException("Método Recebimento deve ser informado.");
		}
		
		if (mr.getIdAgenciaConta() == null) {
			throw new GenericException("Agência/Conta não pode ser identificada.");
		}
		
		if (mr.getIdTipoRecebimento() == null) {
			throw new GenericException("O tipo de recebimento para boletos deve ser informado no metodo de recebimento.");
		}
		
		TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
		// Only the id is set; this bare AgenciaConta is shared by all receipts in the loop.
		AgenciaConta ac = new AgenciaConta();
		ac.setIdAgenciaConta(mr.getIdAgenciaConta());
		
		// Set only after a slip reaches receberTransacao, so it stays null when nothing was
		// received, and the file update is then skipped.
		Integer idMetodoRecebimentoProcessando = null;
		
		Iterator it = boletos.iterator();
		while (it.hasNext()) {
			Boleto b = (Boleto) it.next();			
			
			// Skips slips whose occurrence reason lacks RECEBIMENTO, whose received value is zero
			// or negative, or whose status is not ABERTO.
			if (!b.getMotivoOcorrencia().contains(BancoNossoNumero.RECEBIMENTO) || b.getValorRecebido() <= 0 || !Boleto.ABERTO.equals(b.getStatus())) {
				continue;
			}
			
			// Gathers this slip's payable transactions so they are all settled by a single
			// receberTransacao call.
			ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);
			
			ArrayList<TransacaoBoleto> tbs = bm.findTransacoesBoleto(b, null, usuario);
			if (tbs.size() == 0) {
				continue;
			}
			
			for(TransacaoBoleto bol:tbs) {
				Transacao t = new Transacao();
				t.setIdTransacao(bol.getIdTransacao());
				// Reloads the full transaction by id; ids that no longer resolve are ignored.
				t = findByPrimaryKey(t, usuario);
				
				if (t == null) {
					continue;
				}
				
				// Só recebe transações em aberto ou parciais
				System.out.println("t.getSituacao() " + t.getSituacao());
				System.out.println("b.getStatus() " + b.getStatus());
				System.out.println("BancoNossoNumero.RECEBIMENTO = " + b.getMotivoOcorrencia());
				if ((Transacao.ABERTO.equals(t.getSituacao()) || Transacao.PARCIAL.equals(t.getSituacao())) && b.getMotivoOcorrencia().contains(BancoNossoNumero.RECEBIMENTO)) {
					
					// Calcula encargos
					t = tm.calculaEncargosEDescontos(t, null, null, null, DateUtil.getSQLDate(b.getDataRecebimento()), usuario);
					
					//Verifica se tem convenio  para não conter desconto
					boolean hasConvenio = false;
					// Any item tied to a convenio blocks the slip discount below.
					if(Validate.isNotEmpty(t.getItens())) {
						ArrayList<TransacaoItem> itens = t.getItens();
						for(TransacaoItem item:itens) {
							if(item.getIdConvenio() != null) {
								System.out.println("Possui convenio: "+item.getIdConvenio());
								hasConvenio = true;
								break;
							}
						}
						
					}

					
					// Recupera o desconto do boleto se existir
					System.out.println("b.getValorDescontos() " + b.getValorDescontos());
					System.out.println("hasConvenio - "+hasConvenio);
					System.out.println("mr.getConsiderarDescontosRetorno() "+mr.getConsiderarDescontosRetorno());

					// Adds the slip's discount only if all of these hold: the discount list exists
					// and is empty, the slip discount is positive, no item has a convenio, less
					// than the transaction value was received, and the method flag equals 1. E.g.
					// value 500, received 480, slip discount 20 gives one 20 discount.
					if (t.getDescontos() != null && t.getDescontos().size() == 0 && b.getValorDescontos() != null && b.getValorDescontos() > 0 && !hasConvenio && b.getValorRecebido() <  t.getValor() && mr.getConsiderarDescontosRetorno() != null && mr.getConsiderarDescontosRetorno() == 1) {
						Double descontoRecebimento = b.getValorDescontos();
						
						TransacaoDesconto td = new TransacaoDesconto();
						td.setValor(descontoRecebimento);
						td.setDescricao("Desconto Boleto");
						td.set_dataLimite(Desconto.VENCIMENTO_MES);
						td.setDataLimiteDesconto(DateUtil.getSQLDate(DateUtil.getSQLDate(b.getDataRecebimento())));
						
						t.getDescontos().add(td);
						t.setValorDescontos(descontoRecebimento);
					}
					
					// Flag 1 discards the charges computed above, so the receipt is matched
					// against principal and discounts only.
					if (mr.getNaoCobrarEncargos() != null && mr.getNaoCobrarEncargos() == 1) {
						t.setValorEncargos(0D);
						t.setEncargos(new ArrayList<>(0));
					}
					
					transacoes.add(t);
				}
			}
			
			// A slip with no payable transaction records nothing and leaves the file marker
			// unchanged.
			if (Validate.isEmpty(transacoes)) {
				continue;
			}
			
			// Passes the slip's received value once for the whole batch, together with the slip
			// id, both receipt and settlement timestamps, and the caller's tratamentoSobra choice.
			tm.receberTransacao(transacoes, ac, null, DateUtil.getTimestamp(b.getDataRecebimento()), DateUtil.getTimestamp(b.getDataLiquidacao()), "", 
					mr.getIdTipoRecebimento(), b.getValorRecebido(), 0D, null, null, true, b.getIdBoleto(), usuario, tratamentoSobra, null);
			
			// Overwritten per slip, so the file keeps the method of the last slip received.
			idMetodoRecebimentoProcessando = b.getIdMetodoRecebimento();
		}
		
		// Atualiza o boleto arquivo
		if (boletoArquivo != null && idMetodoRecebimentoProcessando != null) {
			// Runs only with a file given and at least one slip received.
			boletoArquivo.setDadosBasicos(usuario, false);
			boletoArquivo.setSituacao(BoletoArquivo.PROCESSADO);
			boletoArquivo.setIdMetodoRecebimento(idMetodoRecebimentoProcessando);
			
			super.update(boletoArquivo, usuario);
		}
	}

	@Override
	public ArrayList<TransacaoRecebimento> buscarPagamentos(Perfil pagador,
			Transacao transacao, boolean somenteEmAberto,
			Date dataVencimentoInicio, Date dataVencimentoFim,
			String periodoLetivo, String where, Usuario usuario)
			throws GenericException, RemoteException {
	
		
		// Without a payer id, returns an empty list and runs no query.
		if(pagador == null || pagador.getIdPerfil() == null ) {
			return new ArrayList<TransacaoRecebimento>();
		}
		
		String query = Select.getSelect(new TransacaoRecebimento());
		// Turns the base select into an aggregate: the value columns are summed and the notes
		// joined with ", " (MySQL group_concat) to match the group by appended at the end.
		query = query.replace("tr.valor_recebido", "sum(tr.valor_recebido)");
		query = query.replace("tr.valor_descontos", "sum(tr.valor_descontos)");
		query = query.replace("tr.valor_encargos", "sum(tr.valor_encargos)");
		query = query.replace("tr.observacao", "group_concat(tr.observacao separator ', ')");
		// Conditions start with "and", so they extend the where clause of the generated select.
		query += " and t.status = 'ATIVO' and tr.status = 'ATIVO' ";
		
		if (usuario != null && usuario.getId_org() != null) {
			query += " and t.id_org = " + usuario.getId_org() + " ";
		}
		
		// A null where becomes a neutral clause so the payer filter can be appended to it.
		if(where == null) {
			where = " and 1=1 ";
		}
		
		// Always true here given the early return; matches the profile as either payer or
		// responsible.
		if(pagador.getIdPerfil() != null) {
			where += " and (t.id_pagador = "
					+ pagador.getIdPerfil()
					+ " or t.id_responsavel = "
					+ pagador.getIdPerfil() + ") ";
		}
		
		if (somenteEmAberto) {
			query += " and t.situacao = '" + Transacao.ABERTO + "' ";
		}
		
		if (transacao != null && transacao.getIdPagador() != null) {
			query += " and t.id_pagador = " + transacao.getIdPagador() + " ";
		}
		
		if (transacao != null && transacao.getTipoPagador() != null) {
			query += " and t.tipo_pagador = '" + escapeSql(transacao.getTipoPagador()) + "' ";
		}
		
		if (dataVencimentoInicio != null) {
			query += " and t.data_vencimento >= '" + Util.dateFormat.format(dataVencimentoInicio) + "' ";
		}
		
		if (dataVencimentoFim != null) {
			query += " and t.data_vencimento <= '" + Util.dateFormat.format(dataVencimentoFim) + "' ";
		}
		
		if (transacao != null && transacao.getOperacao() != null) {
			query += " and t.operacao = '" + escapeSql(transacao.getOperacao()) + "' ";
		}
		
		if (where != null) {
			query += " " + where + " ";
		}
		
		// One row per receipt date, receipt type and account, newest first; e.g. receipts of 100
		// and 50 on the same day, type and account come back as a single row of 150.
		query += " group by tr.data_recebimento, tr.id_tipo_recebimento, tr.id_agencia_conta order by tr.data_recebimento desc ";
		
		
		return (ArrayList<TransacaoRecebimento>) QueryFactory.getInstance().newInstance(TransacaoRecebimento.class).select(query);
		
	}
	
	@Override
	public Double valorTotalRecebidoJacad(String idsBoleto, Usuario usuario) throws GenericException, RemoteException{
		// idsBoleto is placed as-is inside IN (...), so it must be a comma-separated id list such
		// as 10,11.
		Double valor = 0.0;
		
		String query = 
						"SELECT "+ 
    					"		   SUM(tr.valor_recebido) AS valor"+
						"		FROM tb_boleto b"+
						"		INNER JOIN tb_transacao_recebimento tr " +
						" ON tr.id_boleto_recebimento = b.id_boleto"+
						"		WHERE"+
						" 		 tr.status = 'ATIVO' " + 
						" 		 AND b.id_boleto " + 
						" IN ("+idsBoleto+")";
		
		Transaction tx = DataModulo.newTransaction();
		try {
			ResultSet rs = tx.executeQuery(query);
			// SUM without group by yields one row; JDBC getDouble returns 0 for SQL NULL, so slips
			// with no active receipt give 0.0.
			while(rs.next()) {
				valor = rs.getDouble("valor");
			}
			
			try {
				rs.close();
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			
			if(valor != null) {
				return valor;
			}
			
		}catch (SQLException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao consultar o valor total recebido: " + e.getMessage());
		}finally {
			// Closes the connection on every path, including when GenericException is thrown.
			try {
				tx.closeConnection();
			}catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
		return 0.0;
	}

	@Override
	public void updateValorEncargo(Integer idTransacaoRecebimento, Double valorEncargo, Usuario usuario)
			throws GenericException, RemoteException {
		// Rewrites only the charges column of the single row with that id; the Double is
		// concatenated as text, e.g. 12.5 becomes '12.5'.
		String query = "update tb_transacao_recebimento tr set tr.valor_encargos = '"+valorEncargo+"' where tr.id_transacao_recebimento = " + idTransacaoRecebimento;
		this.executeQuery(query, usuario);
		
	}

	@Override
	public void updateValorDesconto(Integer idTransacaoRecebimento, Double valorDesconto, Usuario usuario)
			throws GenericException, RemoteException {
		// Same single-row rewrite as updateValorEncargo, applied to the discounts column.
		String query = "update tb_transacao_recebimento tr set tr.valor_descontos = '"+valorDesconto+"' where tr.id_transacao_recebimento = " + idTransacaoRecebimento;
		this.executeQuery(query, usuario);
	}
	
	
}
