package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PagadorDefault;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoItemRemocaoItens;
import financeiro.persistencia.tables.historico.TransacaoHistoricoRegistro;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {
	/**
	 * Moves the unpaid remainder of a POR_CONTA transaction to a new transaction due on
	 * novoVencimento. Items are split in proportion to the original, offsetting negative items go
	 * on the original, and its open boletos are cancelled. Everything commits or rolls back
	 * together.
	 */
	public void criarDividaValorResidual1(Transacao transacao,
			Date novoVencimento, Usuario usuario) throws GenericException,
			RemoteException {
		if(transacao==null)
			throw new GenericException("Selecione uma transação");
		
		if (!Transacao.POR_CONTA.equals(transacao.getSituacao()))
			throw new GenericException(
					"É permitido criar dividas residuais somente de parcelas com situação 'PARCIAL'");

		if (usuario != null && transacao.getId_org()!=null)
			if (!transacao.getId_org().equals(usuario.getId_org()))
				throw new GenericException(
						"Não é possível criar uma dívida em organizações diferentes da org da transação");

		if (Transacao.POR_CONTA.equals(transacao.getSituacao())) {

			Transaction trx = DataModulo.newTransaction();
			try {
				trx.startTransaction();

				// The residual is the unpaid amount, valor minus valorPago, rounded to 2 places.
				double valor = FinanceiroUtil.subtrai(transacao.getValor(),
						transacao.getValorPago(), 2);

				Transacao trNova = new Transacao();
				trNova.setIdTransacaoReferencia(transacao.getIdTransacao());
				trNova.setDataVencimento(novoVencimento);
				TransacaoItem item = new TransacaoItem();
				item.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = findByOthersFields(item,
						usuario, " ti.id_convenio is null and ti.tipo <> 'GUIA_RETENCAO' ", null,
						null);

				double totalItens = 0;
				double valorProporcional = 0;
				ArrayList<ITransacaoItem> itensNovos = new ArrayList<ITransacaoItem>();
				for (TransacaoItem it1 : itens) {
					TransacaoCentroCusto tcc = new TransacaoCentroCusto();
					tcc.setIdTransacaoItem(it1.getIdTransacaoItem());
					ArrayList<ICentroCusto> centros = findByOthersFields(
							(ICentroCusto) tcc, usuario);
					if (centros.isEmpty())
						throw new RuntimeException(
								"Não foi encontrado um centro de custo para o item: "
										+ it1.getDescricao());
					it1.setCentrosCusto(centros);
					for (ICentroCusto tcc2 : it1.getCentrosCusto()) {
						tcc2.setValor(null);
					}

					// Each item's share of the residual is its fraction of the original value.
					// Example: original 200, item 50, residual 80 gives 200/100 = 2, then 50/2 =
					// 25, then 25/100 = 0.25, then 80 × 0.25 = 20. Every step rounds to 2 places,
					// so the shares need not add up to the residual.
					valorProporcional = FinanceiroUtil.divide(
							transacao.getValorOriginal(), 100, 2);
					valorProporcional = FinanceiroUtil.divide(it1.getValor(),
							valorProporcional, 2);
					valorProporcional = FinanceiroUtil.divide(valorProporcional,
							100, 2);
					valorProporcional = FinanceiroUtil.multiplica(valor,
							valorProporcional, 2);

					// A SOMA item adds to the running total, and a SUBTRAI item adds only when the
					// transaction's operation is "-". This keeps totalItens signed the same way as
					// valor, so resto is comparable.
					if (it1.getOperacao().equals("SOMA")
							|| (it1.getOperacao().equals("SUBTRAI") && transacao
									.getOperacao().equals("-"))) {
						totalItens = FinanceiroUtil.soma(valorProporcional,
								totalItens, 2);
					} else {
						totalItens = FinanceiroUtil.subtrai(totalItens,
								valorProporcional, 2);
					}

					// Clearing the ids makes each item a new row linked to trNova.
					it1.setValor(valorProporcional);
					it1.setIdTransacaoItem(null);
					it1.setIdTransacao(null);
					it1.getTransacoes().add(trNova);
					it1.setDescricao(it1.getDescricao()
							+ " (valor transferido da transação "
							+ transacao.getIdTransacao().toString() + ")");
					it1.setAplicaConvenio(0);
					it1.setDadosBasicos(usuario, true);

					itensNovos.add(it1);
				}

				// The rounding gap left by the proportional shares is added to the first new item,
				// so the new items add up to the residual exactly. When no items were found,
				// nothing absorbs it.
				double resto = FinanceiroUtil.subtrai(valor, totalItens, 2);
				if (itensNovos.size() > 0) {
					TransacaoItem ti = (TransacaoItem) itensNovos.get(0);
					ti.setValor(FinanceiroUtil.soma(ti.getValor(), resto, 2));
				}

				ArrayList<Transacao> transacoesNovas = new ArrayList<Transacao>();
				transacoesNovas.add(trNova);
				transacoesNovas = gerarTransacaoItensRateioItens4(
						transacoesNovas, itensNovos, false, usuario);

				Encargo encargo = new Encargo();
				encargo.setId_org(usuario.getId_org());
				encargo.setEncargoPadrao(1);
				encargo.setStatus("ATIVO");
				ArrayList<Encargo> encargos = findByOthersFields(encargo, usuario);

				Desconto desconto = new Desconto();
				desconto.setId_org(usuario.getId_org());
				desconto.setDescontoPadrao(1);
				desconto.setStatus("ATIVO");
				ArrayList<Desconto> descontos = findByOthersFields(desconto, usuario);

				PagadorDefault pagador = new PagadorDefault();
				pagador.setIdPagador(transacao.getIdPagador());
				pagador.setTipoPagador(transacao.getTipoPagador());
				pagador.setIdReferencia(transacao.getIdReferencia());
				pagador.setTipoReferencia(transacao.getTipoReferencia());
				pagador.setIdUnidadeFisica(transacao.getIdUnidadeFisica());
				transacoesNovas = gerarTransacoes4(pagador, transacoesNovas,
						encargos, descontos, null, null, novoVencimento, false,
						false, transacao.getMotivo(), transacao.getOrigem(), usuario, trx);

				if(transacao.getIdResponsavel()!=null){
					for (Transacao t2 : transacoesNovas) {
						t2.setIdResponsavel(transacao.getIdResponsavel());
						trx.update(t2, usuario);
					}
				}
				
				// Items are read again through trx, so the original transaction is regenerated
				// from its current items plus the negated copies added below.
				item = new TransacaoItem();
				item.setIdTransacao(transacao.getIdTransacao());
				ArrayList<ITransacaoItem> itensAbate = findByOthersFields(
						(ITransacaoItem) item, trx, usuario, " ti.id_convenio is null and ti.tipo <> 'GUIA_RETENCAO' ", null,
					null);

				Transacao trr = transacoesNovas.get(0);
				for (ITransacaoItem it1 : itensNovos) {
					TransacaoItem it = (TransacaoItem)it1;
					// The same item objects are reused and negated, then posted on the original
					// transaction so it is reduced by exactly what moved to the new one.
					it.setValor(it.getValor()*-1);
					it.setIdTransacaoItem(null);
					it.setIdTransacao(null);
					it.getTransacoes().clear();
					it.getTransacoes().add(transacao);
					// Removing the earlier suffix relies on the exact text appended at line 111.
					// trr must already have an id here, or toString() fails.
					it.setDescricao(it.getDescricao().replace(" (valor transferido da transação "
							+ transacao.getIdTransacao().toString() + ")", "") + " (valor transferido para transação "+ trr.getIdTransacao().toString() +")");
					it.setAplicaConvenio(0);
					it.setDadosBasicos(usuario, true);

					itensAbate.add(it);
				}

				ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
				transacoes.add(transacao);
				transacoes = gerarTransacaoItensRateioItens4(
						transacoes, itensAbate, false, usuario);
				// Empty encargo and desconto lists keep default charges from being applied again
				// to the original transaction.
				transacoes = gerarTransacoes4(pagador, transacoes,
						new ArrayList<Encargo>(0), new ArrayList<Desconto>(0), null,
						null, novoVencimento,false,false, transacao.getMotivo(), transacao.getOrigem(),
							usuario, trx);

				// Regenerated transactions that come back BAIXADA are stored as PAGO.
				for(Transacao tr : transacoes){
					if(Transacao.BAIXADA.equals(tr.getSituacao())){
						tr.setSituacao(Transacao.PAGO);
						trx.update(tr, usuario);
					}
				}
				
				//cancela todos os boletos em aberto da transacao
				String where =  "b.id_boleto IN ("+ 
										"\t\tSELECT"+
										"\t\t\tbt.id_boleto"+
										"\t\tFROM "+
										"\t\t\t\ttb_boleto_transacao bt "+ 
										"\t\tWHERE "+
										"\t\t\tbt.id_transacao IN ("+ transacao.getIdTransacao() +") "+
										")";

				Boleto b = new Boleto();
				b.setStatus("ABERTO");
				ArrayList<Boleto> boletos = super.findByOthersFields(b, trx, usuario, where,"", null);
				
				for (Boleto boleto : boletos) {
					boleto.setStatus("CANCELADO");
					trx.update(boleto, usuario);
				}
				
				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			} finally {
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}

	}

	@Override
	public void alterarDataPrevisaoPagamento(Transacao transacao,
			Date dataPrevistaNova, Usuario usuario, Transaction trxx)
			throws GenericException, RemoteException {
		boolean closeConnection = false;
		// When the caller passes a transaction, the caller commits and closes it. A failure still
		// rolls it back.
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
				historico.setIdHistoricoRegistro(getGen(historico, trxx));
				historico.setObject(transacao, usuario);
				historico.setTipo("ALTERACAO_DATA_VENCIMENTO");
				historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
				trxx.insert(historico, usuario);

				// The row is reloaded by key, so only the forecast date changes.
				Transacao trans = (Transacao) findByOnlyPrimaryKey(transacao, trxx, usuario);
				trans.setDataPrevisaoPagamento(dataPrevistaNova);
				
				trxx.update(trans, usuario);
			
				if (closeConnection) {
					trxx.commitTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void alterarDataVencimento(Transacao transacao,
			Date dataNovoVcto, Boolean flagAddEncargos, String origem, Usuario usuario, boolean isCancelarBoleto, Transaction trxx)
			throws GenericException, RemoteException {
		
		if(transacao==null || transacao.getIdTransacao()==null)
			throw new GenericException("Nenhuma transação informada para alterar a data de vencimento");

		if(isConsolidado(transacao)) {
			ConfiguracaoGratuidades config = (ConfiguracaoGratuidades)findByCache(new ConfiguracaoGratuidades(), usuario);
			// A consolidated transaction can change its due date only when the configuration
			// exists and allows it with value 1.
			if(config == null || (config != null && !Validate.eq(config.getPermiteAlterarVencimento(), 1))) {
				throw new GenericException("Não é permitido alterar a data de vencimento de uma transação consolidada.");
			}
		}

		if (usuario == null || usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informada para alterar a data de vencimento");

		if (!Transacao.ABERTO.equals(transacao.getSituacao()))
			throw new GenericException(
					"É possível alterar a data de vencimento somente de transações com situação em ABERTO");

		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			try {
				trxx.startTransaction();
				
				//atualizar o vencimento do desconto 
				//realizar o calculo dos novos encargos se houver
				trxx.setExecutarEvents(false);
				BoletoManager bm = (BoletoManager) ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
				ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trxx, usuario);
				bm.cancelarBoletos(boletos, trxx, usuario);
				
				Date vcto1 = transacao.getDataVencimento();
				Date vcto2 = dataNovoVcto;
				
				//Busca os descontos aplicado a esta transacao        
				TransacaoDesconto td = new TransacaoDesconto();        
				td.setIdTransacao(transacao.getIdTransacao());        
				ArrayList<TransacaoDesconto> listaDescontos = findByOthersFields(td, trxx, usuario);
				if(!listaDescontos.isEmpty()){
					
					for (TransacaoDesconto transacaoDesconto : listaDescontos) {
						//ajusta a data limite conforme o tipo de data limite do desconto
						Desconto desc = new Desconto();        
						desc.setIdDesconto(transacaoDesconto.getIdDesconto());        
						desc = (Desconto) findByOnlyPrimaryKey(desc,usuario);       
						if(Desconto.VENCIMENTO_MES.equals(desc.getDataLimite())){
							transacaoDesconto.setDataLimiteDesconto(dataNovoVcto);
							trxx.update(transacaoDesconto, usuario);
						}else if(Desconto.DIA_MES.equals(desc.getDataLimite())){
							// The day comes from the stored due day when present, otherwise from
							// the current limit date. Month and year come from the new due date.
							int dia = 0;
							if(transacaoDesconto.get_diaVencimento()==null){
								dia = DateUtil.dayOfMonth(transacaoDesconto.getDataLimiteDesconto());
							}else{
								dia = transacaoDesconto.get_diaVencimento();
							}
							int mes = dataNovoVcto.getMonth();
							int ano = dataNovoVcto.getYear();
							@SuppressWarnings("deprecation")
							Date n = new Date(ano, mes, dia);
							transacaoDesconto.setDataLimiteDesconto(n);
							trxx.update(transacaoDesconto, usuario);
						}
						
					}
				}
				
				
				// Encargos are recalculated only when the transaction already has encargos, the
				// new date is later and the flag is set. The flag is a Boolean and must not be
				// null here.
				if (transacao.getValorEncargos()!=null && transacao.getValorEncargos() > 0) {
					// existe encargos aplicado sobre essa transacao
					//removendo encargo existente..
					// aplicando os novos encargos..
					if (vcto2.after(vcto1)) {
						//se possuiu acrescimo, realiza a insercao...
						if(flagAddEncargos){
						
							this.calculaEncargosEDescontos(transacao, null, null, null, dataNovoVcto, usuario);
							
							ArrayList<TransacaoEncargo> encargosTransacao = transacao.getEncargos();
							
							for (TransacaoEncargo transacaoEncargo : encargosTransacao) {
								//encargo de convenio: remove os itens ja lancados para o convenio
								if(transacaoEncargo.getIdConvenio()!=null){
									
									TransacaoItem ti = new TransacaoItem();
									ti.setIdTransacao(transacao.getIdTransacao());
									ti.setIdConvenio(transacaoEncargo.getIdConvenio());
									ArrayList<TransacaoItem> itens = findByOthersFields(ti, trxx, usuario);
									if(itens.isEmpty()) continue;
									
									for (TransacaoItem item : itens) {
										TransacaoItemRemocaoItens rem = new TransacaoItemRemocaoItens();
										rem.setIdItens(item.getIdTransacaoItem().toString());
										ArrayList<TransacaoItemRemocaoItens> rems = new ArrayList<TransacaoItemRemocaoItens>();
										rems.add(rem);
										this.removeTransacaoItens(rems, false, usuario, trxx);
									}
								}else{
									this.insertTransacaoItem(transacao, transacaoEncargo.getValorTotal(), "Encargo alt. data vecto: "+transacaoEncargo.getDescricao(), 
											TransacaoEncargo.ENCARGOS_ALTERAR_VENCIMENTO, null, null, null, transacaoEncargo.get_idPlanoConta(), 0, 0, transacaoEncargo.get_planoContaOperacao(), usuario, trxx);
								}
							}
						

						}
					}
				}
				
				
				// The history snapshot is taken from the passed object before the stored row is
				// updated.
				TransacaoHistoricoRegistro historico = new TransacaoHistoricoRegistro();
				historico.setIdHistoricoRegistro(getGen(historico, trxx));
				historico.setObject(transacao, usuario);
				historico.setTipo("ALTERACAO_DATA_VENCIMENTO");
				historico.setData(new Date(Calendar.getInstance().getTimeInMillis()));
				trxx.insert(historico, usuario);

				// The row is reloaded, so only the due date, audit data and a non-empty origem are
				// written, not other fields of the argument.
				Transacao trans = (Transacao) findByOnlyPrimaryKey(transacao, trxx, usuario);
				trans.setDataVencimento(dataNovoVcto);
				trans.setDadosBasicos(usuario, false);
				if(origem != null && !origem.isEmpty()) {
					trans.setOrigem(origem);
				}
				trxx.setExecutarEvents(true);
				trxx.update(trans, usuario);
			
				if (closeConnection) {
					trxx.commitTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
	}
	
	@Override
	public void alterarDataVencimento(Transacao transacao,
			Date dataNovoVcto, Boolean flagAddEncargos, String origem, Usuario usuario, boolean isCancelarBoleto)
			throws GenericException, RemoteException {
		this.alterarDataVencimento(transacao, dataNovoVcto, flagAddEncargos, origem, usuario, isCancelarBoleto, null);
	}
	
	@Override
	public void alterarDataVencimento(Transacao transacao,
			Date dataNovoVcto, Boolean flagAddEncargos, Usuario usuario)
			throws GenericException, RemoteException {
		// origem is left unchanged and open boletos are cancelled in the method's own transaction.
		this.alterarDataVencimento(transacao, dataNovoVcto, flagAddEncargos, null, usuario, true);
	}

	@Override
	public void alterarDataEmissao(Transacao transacao, Date dataNovaEmissao,
			Usuario usuario) throws GenericException, RemoteException {
		
		if(transacao==null || transacao.getIdTransacao()==null)
			throw new GenericException("Nenhuma transação informada para alterar a data de emissão");

		// Unlike the due-date change, a consolidated transaction never allows this change.
		if(isConsolidado(transacao)) {
			throw new GenericException("Não é permitido alterar a data de vencimento de uma transação consolidada.");
		}
		
		if (usuario == null || usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informada para alterar a data de emissão");

		
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				trx.startTransaction();
				
				Transacao trans = (Transacao) findByOnlyPrimaryKey(transacao, trx, usuario);
				trans.setDataEmissao(dataNovaEmissao);
				trans.setDadosBasicos(usuario, false);
				
				trx.update(trans, usuario);
			
				
				trx.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		
	}
	
	


}
