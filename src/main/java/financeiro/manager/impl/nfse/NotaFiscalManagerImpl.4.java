package financeiro.manager.impl.nfse;
import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.manager.TransacaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.persistencia.tables.nsfe.NotaFiscalTransacao;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/*
 * This file shows one section of NotaFiscalManagerImpl: the routine that gathers
 * the transactions for a service invoice, computes its values under the company's
 * configured rule, stores the invoice and its transaction links, and logs the result.
 * Members used here and declared elsewhere in the class:
 *   public void registrarLog(NotaFiscal nota, String operacao, String descricao, String mensagemRetorno, String nfseStatusAnterior, String nfseStatusNovo, Usuario usuario, Transaction trxx) throws RemoteException, GenericException
 *   protected NotaFiscal processaTagsDiscriminacaoServicos(NotaFiscal nota, NotaFiscalServico servico, ArrayList<Transacao> transacoes, Usuario usuario) throws RemoteException, GenericException
 *   private void calcularTributos(NotaFiscal nf, NotaFiscalServico servico)
 *   criaNotaFiscal (by name only)
 */
public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager{
	
	
	/**
	 * Builds one NFS-e for a payer from the given transactions. It validates the inputs, reloads
	 * the transactions that are still free to be invoiced, and computes the values under the
	 * company's configured rule. It then stores the nota with one NotaFiscalTransacao link per
	 * transaction and logs the creation. When trx is null, this method owns a new transaction and
	 * commits and closes it; otherwise the caller commits.
	 */
	private void geraNotaFiscal(
			Integer idPagador, 
			ArrayList<Transacao> transacoes, 
			NotaFiscalServico servico, 
			NotaFiscalEmpresa empresa,
			Date dataCompetencia,
			Org org, Usuario usuario,
			Transaction trx, 
			boolean isRefreshObjects,
			boolean isLiberarParaTransmissao) throws RemoteException, GenericException {
		// Only a transaction created here is committed and closed by this method.
		boolean closeConnection = false;
		if (trx == null){
			trx = DataModulo.newTransaction();
			closeConnection = true;
		}	  
		try {
			try{	
				// Started on a supplied transaction as well.
				trx.startTransaction();
				
				//Valida parâmetros
				if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
					throw new GenericException("Nenhuma Empresa da NFS-e informada.");
				}
				if(empresa.getIdNotaFiscalServicoGateway()==null){
					throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
				}
				if (Validate.isEmpty(transacoes)){
					throw new GenericException("Nenhuma Transação para a emissão da NFS-e.");
				}
				if (servico==null || servico.getIdNotaFiscalServico()==null){
					throw new GenericException("Nenhum Serviço informado.");
				}
				if (usuario==null || usuario.getIdUsuario()==null){
					throw new GenericException("Nenhum Usuário informado.");
				}
				if (org==null || org.getIdOrg()==null){
					throw new GenericException("Nenhuma Org informada.");
				}
				if (dataCompetencia==null){
					throw new GenericException("Nenhuma Data de Competência informada.");
				}
				
				NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
				configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
				// The gateway must exist, or the nota is refused even though the company names
				// one.
				configGateway = (NotaFiscalServicoGateway) findByOnlyPrimaryKey(configGateway, usuario);
				
				
				if(configGateway==null || configGateway.getIdNotaFiscalServicoGateway()==null){
					throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
				}
				
				// atualizar objetos. garantir integridade do que vem da base de dados
				Perfil tomador = new Perfil();
				tomador.setIdPerfil(idPagador);
				tomador = (Perfil) super.findByOnlyPrimaryKey(tomador, trx, usuario);
				
				// Without refresh, the status below is read from the caller's object.
				if (isRefreshObjects){
					servico = (NotaFiscalServico)super.findByOnlyPrimaryKey(servico, trx, usuario);
				}
				
				// The service status must equal "ATIVO" exactly.
				if (!"ATIVO".equals(servico.getStatus())) {
					throw new GenericException("O serviço "+servico.getDescricao()+" não está ATIVO no sistema.");
				}
				
				// avaliar se as transações pode estar em outra nota!
				Transacao trn = new Transacao();
				trn.setId_org(org.getIdOrg());
				trn.setStatus(Transacao.ATIVO);
				// Keeps only the given ids that belong to the org, are ATIVO, and are not already
				// linked to a nota in one of the listed NFS-e statuses. A transaction tied to a
				// nota in any other status can be invoiced again. The list passed in is replaced
				// by this reload, ordered by due date, so callers' objects are not used from here
				// on.
				String where = 
					" t.id_transacao not in( " +
						" select 	nx.id_transacao " +
						" from 	tb_nota_fiscal_transacao nx " +
							"join tb_nota_fiscal nf on (nf.id_nota_fiscal = nx.id_nota_fiscal) " +
						" where 	nx.id_transacao = t.id_transacao " +
						" and  nf.nfse_status IN ( " +
								" 'AGUARDANDO_LIBERACAO_ENVIO', " +
								" 'AGUARDANDO_ENVIO', " +
								" 'AGUARDANDO_CONSULTA', " +
								" 'AGUARDANDO_CANCELAMENTO', " +
								" 'AGUARDANDO_DESCARTE', " +
								" 'ERRO_ENVIO', " +
								" 'GERADA', " +
								" 'ENVIADA',"+
								" 'DENEGADA', " +
								" 'DISPENSADA', " +
								" 'AUTORIZADA', " +
								" 'REGISTRADA' " +
							" ) " +	
					") " +
					" and t.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ";
				transacoes = (ArrayList<Transacao>)findByOthersFields(trn, usuario, where, "t.data_vencimento", null);
				
				// An empty result means every requested transaction is already on another nota or
				// is not active in the org.
				if (Validate.isEmpty(transacoes)){
					throw new GenericException("Nenhuma transação encontrada para ser adicionada a NFS-e a ser emitida.");
				}
				
				TransacaoManager tm = (TransacaoManager)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
				Transacao transacaoBaixada = null;
				for (Transacao tr: transacoes){
					// Paid-off transactions are accepted only when the company has the decree flag
					// equal to 1 or the rule ABERTAS_RECEBIDAS_BAIXADAS. The same condition
					// selects the branch below.
					if (Transacao.BAIXADA.equals(tr.getSituacao()) && !Validate.eq(empresa.getDecretoNfseProuniPalmas(), 1) && !"ABERTAS_RECEBIDAS_BAIXADAS".equals(empresa.getSituacaoTransacaoParaNotaFiscal())){
						throw new GenericException("Não é possível emitir NFS-e para transações baixadas.");
					}
					// The reloaded object is kept only when it is baixada. With several baixada
					// transactions, the last one wins.
					tr = tm.carregaEncargosEDescontos(tr, usuario);
					if(Transacao.BAIXADA.equals(tr.getSituacao())){
						transacaoBaixada = tr;
					}
				}
				
				NotaFiscal nota = criaNotaFiscal(servico, empresa, org, usuario, new Timestamp( Calendar.getInstance().getTimeInMillis()), dataCompetencia, trx);
				// The nota id is generated before any link, because every NotaFiscalTransacao
				// stores it.
				nota.setIdNotaFiscal(super.getGen(nota));
				nota.setIdPerfilTomador(idPagador);
				ArrayList<NotaFiscalTransacao> transacoesNota = new ArrayList<NotaFiscalTransacao>(0);
				
				
				// The baixada path links only that one transaction. It sums its convenio items
				// that do not lose the convenio after the due date. Both the service value and the
				// unconditional discount are that sum negated, so items of 300 and 200 give -500
				// for each. The zero-value check and the validaDadosEmissaoNFSE call at the end of
				// the else path are not applied here.
				if(transacaoBaixada != null && (Validate.eq(empresa.getDecretoNfseProuniPalmas(), 1) || "ABERTAS_RECEBIDAS_BAIXADAS".equals(empresa.getSituacaoTransacaoParaNotaFiscal()))){
					TransacaoItem ti = new TransacaoItem();
					ti.setIdTransacao(transacaoBaixada.getIdTransacao());
					where = " ti.id_convenio is not null and coalesce(c.perde_apos_vencimento, 0) = 0 ";
					ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>)findByOthersFields(ti, usuario, where, null, null);
					Double valorServicos = 0d, valorDescontosIncondicionados = 0d ;
					for (TransacaoItem tix : itens){
						valorServicos = FinanceiroUtil.soma(valorServicos, tix.getValor(),2);
						valorDescontosIncondicionados = FinanceiroUtil.soma(valorDescontosIncondicionados, tix.getValor(),2);
					}
					NotaFiscalTransacao nft = new NotaFiscalTransacao();
					nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
					nft.setIdTransacao(transacaoBaixada.getIdTransacao());
					nft.setIdNotaFiscal(nota.getIdNotaFiscal());
					nft.setDadosBasicos(usuario, true);
					nft.setId_org(org.getIdOrg());
					nft.set_valor(transacaoBaixada.getValor());
					// The share starts at zero and is replaced only when the link value is
					// non-zero.
					nft.setPercentualTransacao(0d);
					
					transacoesNota.add(nft);
					nota.setValorBaseCalculo(0d);
					nota.setValorServicos(FinanceiroUtil.multiplica(valorServicos,-1d,2));
					nota.setValorDescontoCondicionado(0d);
					nota.setValorDescontoIncondicionado(FinanceiroUtil.multiplica(valorDescontosIncondicionados,-1d,2));
					nota.setValorEncagosRecebidosTransacao(0d);
					
					// The divisor covers every reloaded transaction, not only the one linked here.
					Double somaTransacoes = 0d;
					for (Transacao trr : transacoes){
						somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
					}
								
					for (NotaFiscalTransacao nt : transacoesNota){
						if (nt.get_valor().doubleValue() != 0d){
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
					}
					
					nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
					
				}else{
					if("TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO2".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
						Double valorDescontosPontualidade = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
							}
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() != null){
									// A convenio item is dropped when its convenio is lost after
									// the due date, its due date is before today, and its
									// situation is not PAGO.
									if(Validate.eq(tix.get_perdeAposVencimento(), 1) && DateUtil.compareOnlyDates(tix.get_dataVencimentoTransacao(), DateUtil.getSQLDate()) < 0 && !Transacao.PAGO.equals(tix.get_situacao()) ){
										continue;
									}
									
									// A convenio item with a null financing type throws
									// NullPointerException here, which rolls the nota back.
									// REEMBOLSAVEL_FIES convenios count as service value, while
									// any other convenio counts as a deduction.
									if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
										valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}else{
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}
						
						//acertar sinal dos valores
						nota.setValorBaseCalculo(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
						nota.setValorServicos(valorTotal);
						nota.setValorDescontoCondicionado(valorDescontosPontualidade);
						nota.setValorDescontoIncondicionado(FinanceiroUtil.multiplica(valorConvenios, -1d,2));
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							if (nt.get_valor().doubleValue() != 0d){
								nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
							}
						}
						
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						
					}else if ("TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO3".equals(empresa.getConsiderarComoValorDaNotaFiscal())){

						Double valorDescontosPontualidade = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
							}
							
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() != null){
									if(Validate.eq(tix.get_perdeAposVencimento(), 1) && DateUtil.compareOnlyDates(tix.get_dataVencimentoTransacao(), DateUtil.getSQLDate()) < 0 && !Transacao.PAGO.equals(tix.get_situacao()) ){
										continue;
									}
									
									if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
										valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}else{
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							// This link id is generated without passing trx, unlike the other
							// branches.
							nft.setIdNotaFiscalTransacao(super.getGen(nft));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}

						nota.setValorServicos(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
						nota.setValorDescontosConcedidosTransacao(valorDescontosPontualidade);
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							// Here the share is computed even for zero-valued links.
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						
						//ajustar valores da nota
						nota.setValorBaseCalculo(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
						
					}else if ("TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_ENCARGOS".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
						Double valorDescontosPontualidade = 0d;
						Double valorDescontosIncondicionais = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							// Unpaid transactions contribute their registered discounts. Paid or
							// partial ones contribute receipts, and their registered discounts are
							// read only while the receipt discount total is not positive.
							if(!Transacao.PAGO.equals(tr.getSituacao()) && !Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoDesconto td = new TransacaoDesconto();
								td.setIdTransacao(tr.getIdTransacao());
								ArrayList<TransacaoDesconto> descontos = (ArrayList<TransacaoDesconto>) findByOthersFields(td, usuario, null, null, null);
								for (TransacaoDesconto desc : descontos){
									valorDescontosIncondicionais = FinanceiroUtil.soma(valorDescontosIncondicionais, desc.getValor()==null?0d:desc.getValor(), 2);
								}
							}else {
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
								
								
								if(valorDescontosPontualidade<=0){
									TransacaoDesconto td = new TransacaoDesconto();
									td.setIdTransacao(tr.getIdTransacao());
									ArrayList<TransacaoDesconto> descontos = (ArrayList<TransacaoDesconto>) findByOthersFields(td, usuario, null, null, null);
									for (TransacaoDesconto desc : descontos){
										valorDescontosIncondicionais = FinanceiroUtil.soma(valorDescontosIncondicionais, desc.getValor()==null?0d:desc.getValor(), 2);
									}
								}
							}
							
							valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade,valorDescontosIncondicionais,2);
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								if(tix.getIdConvenio() != null){
									
									if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
										valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}else{
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());
							
							transacoesNota.add(nft);
						}
						
						nota.setValorServicos(valorTotal);
						// The convenio total enters the discount as an absolute value, so
						// convenios stored with either sign reduce the nota.
						nota.setValorDescontosConcedidosTransacao(FinanceiroUtil.soma(valorDescontosPontualidade,(valorConvenios<0?valorConvenios*-1:valorConvenios),2));
						nota.setValorDescontoIncondicionado(FinanceiroUtil.soma(valorDescontosPontualidade,(valorConvenios<0?valorConvenios*-1:valorConvenios),2));
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						// The base is written after the calculation as services plus convenios
						// minus discounts, so it overrides whatever base the calculation left.
						Double valorBaseCalculo = FinanceiroUtil.soma(valorTotal, valorConvenios, 2);
						valorBaseCalculo = FinanceiroUtil.subtrai(valorBaseCalculo, valorDescontosPontualidade, 2);
						nota.setValorBaseCalculo(valorBaseCalculo);
						
					}else if ("TRANSACAO_VALOR_SERVICO_DESCONTO_ALUNO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
						Double valorDescontosPontualidade = 0d;
						Double valorEncargos = 0d;
						Double valorRecebido = 0d;
						Double valorTotal= 0d;
						
						for (Transacao tr : transacoes){
							if(Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
								TransacaoRecebimento rec = new TransacaoRecebimento();
								rec.setIdTransacao(tr.getIdTransacao());
								rec.setStatus("ATIVO");
								ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
								
								for (TransacaoRecebimento trec : recebimentos){
									valorRecebido = FinanceiroUtil.soma(valorRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
									valorDescontosPontualidade = FinanceiroUtil.soma(valorDescontosPontualidade, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
									valorEncargos =  FinanceiroUtil.soma(valorEncargos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
								}
							}
							
							TransacaoItem ti = new TransacaoItem();
							ti.setIdTransacao(tr.getIdTransacao());
							ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
							for (TransacaoItem tix : itens){							
								// Under this rule, convenio items never count. Only the student's
								// own items form the service value.
								if(tix.getIdConvenio() == null){
									valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
								}
								
							}
							
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}
						
						// Receipt discounts become the unconditional discount and are subtracted
						// from the base. With services of 1000 and discounts of 100, the base is
						// 900.
						nota.setValorBaseCalculo(FinanceiroUtil.subtrai(valorTotal, valorDescontosPontualidade, 2));
						nota.setValorServicos(valorTotal);
						
						nota.setValorDescontoCondicionado(0d);
						nota.setValorDescontoIncondicionado(valorDescontosPontualidade);
						nota.setValorEncagosRecebidosTransacao(valorEncargos);
						
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
						}
											
						for (NotaFiscalTransacao nt : transacoesNota){
							if (nt.get_valor().doubleValue() != 0d){
								nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
							}
						}
						
						nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						
					}else{
						
						Double totalEfetivamenteRecebido = 0d;
						Double totalEncargosRecebidos = 0d;
						Double totalDescontosRecebidos = 0d;
						Double valorConvenios = 0d;
						Double valorTotal= 0d;
						Double valorDescontoCondicional = 0d;
						
						
						for (Transacao tr : transacoes){
							// Which of the following sums applies depends only on the company
							// rule. An unknown rule adds nothing and ends at the zero-value check.
							if("TRANSACAO_VALOR".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								//Somar total da trasacao
								totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValor(),4);
								
							}else if ("TRANSACAO_VALOR_ORIGINAL".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValorOriginal(),4);
								
							}else if("TRANSACAO_VALOR_RECEBIDO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if (Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
									TransacaoRecebimento rec = new TransacaoRecebimento();
									rec.setIdTransacao(tr.getIdTransacao());
									rec.setStatus("ATIVO");
									ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
									
									for (TransacaoRecebimento trec : recebimentos){
										totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
										totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
										totalEncargosRecebidos =  FinanceiroUtil.soma(totalEncargosRecebidos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
									}
								}else if(Transacao.ABERTO.equals(tr.getSituacao())){
									totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValor(),2);
								}	
							}else if("TRANSACAO_VALOR_RECEBIDO_LIQUIDO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if (Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
									TransacaoRecebimento rec = new TransacaoRecebimento();
									rec.setIdTransacao(tr.getIdTransacao());
									rec.setStatus("ATIVO");
									ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
									
									for (TransacaoRecebimento trec : recebimentos){
										totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
										totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
										totalEncargosRecebidos =  FinanceiroUtil.soma(totalEncargosRecebidos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
									}
								
								}if(Transacao.ABERTO.equals(tr.getSituacao())){
									totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValorAPagar(),2);
								}
							}else if("TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if (Transacao.PAGO.equals(tr.getSituacao()) || Transacao.PARCIAL.equals(tr.getSituacao())){
									TransacaoRecebimento rec = new TransacaoRecebimento();
									rec.setIdTransacao(tr.getIdTransacao());
									rec.setStatus("ATIVO");
									ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, usuario, null, null, null);
									
									for (TransacaoRecebimento trec : recebimentos){
										totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, trec.getValorRecebido() == null ? 0d : trec.getValorRecebido(), 2);
										totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, trec.getValorDescontos() == null ? 0d : trec.getValorDescontos(), 2);
										totalEncargosRecebidos =  FinanceiroUtil.soma(totalEncargosRecebidos, trec.getValorEncargos() == null ? 0d : trec.getValorEncargos(), 2);
									}
									
								}
									
								TransacaoItem ti = new TransacaoItem();
								ti.setIdTransacao(tr.getIdTransacao());
								ArrayList<TransacaoItem> itens = (ArrayList<TransacaoItem>) findByOthersFields(ti, usuario, null, null, null);
								for (TransacaoItem tix : itens){							
									if(tix.getIdConvenio() != null){
										if(Validate.eq(tix.get_perdeAposVencimento(), 1) && DateUtil.compareOnlyDates(tix.get_dataVencimentoTransacao(), DateUtil.getSQLDate()) < 0 && !Transacao.PAGO.equals(tix.get_situacao()) ){
											continue;
										}
										
										if(!tix.get_tipoFinanciamento().equals("REEMBOLSAVEL_FIES")){
											valorConvenios = FinanceiroUtil.soma(valorConvenios, tix.getValor(),2);
											
										}else{
											valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
										}
										
									}else{
										valorTotal = FinanceiroUtil.soma(valorTotal, tix.getValor(), 2);
									}
									
								}
								
								
							}
							NotaFiscalTransacao nft = new NotaFiscalTransacao();
							nft.setIdNotaFiscalTransacao(super.getGen(nft,trx));
							nft.setIdTransacao(tr.getIdTransacao());
							nft.setIdNotaFiscal(nota.getIdNotaFiscal());
							nft.setDadosBasicos(usuario, true);
							nft.setId_org(org.getIdOrg());
							nft.set_valor(tr.getValor());

							transacoesNota.add(nft);
						}
						
						// Scale 10 keeps the shares precise before they are rounded per link.
						Double somaTransacoes = 0d;
						for (Transacao trr : transacoes){
							// A transaction with value zero adds its original value to the
							// divisor, but its own link still holds zero. With values 0 (original
							// 100) and 300, the sum is 400 and the shares are 0 and 0.75, so the
							// shares do not add up to 1.
							if (trr.getValor().doubleValue() == 0){
								somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValorOriginal(),10);
							}else{
								somaTransacoes = FinanceiroUtil.soma(somaTransacoes, trr.getValor(),10);	
							}
						}
									
						for (NotaFiscalTransacao nt : transacoesNota){
							System.out.println("nr.valor: "+nt.get_valor());
							nt.setPercentualTransacao(FinanceiroUtil.divideDecimal(nt.get_valor(), somaTransacoes,10));
						}
						
						nota.setValorDescontosConcedidosTransacao(totalDescontosRecebidos);
						nota.setValorEncagosRecebidosTransacao(totalEncargosRecebidos);
						
						//	Validar valor.
						if(totalEfetivamenteRecebido < 0){
							throw new GenericException("O Valor da Nota Fiscal tem que ser maior que zero. \n"+ "O Valor efetivamente recebido foi '"+totalEfetivamenteRecebido+"'.");
						}
						
						if(!"TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
							//setar valor dos servicos
							// enviar todos o descontos quer sejam condicionais ou não.
							
							Double totalValorServicos = totalEfetivamenteRecebido;
							// With received 900 and discounts 100, the service value is 1000 and
							// the base is 900. When naoConsiderarDescontoParaNFSE is 1, the
							// service value is 900.
							if ("TRANSACAO_VALOR_RECEBIDO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								
								if(Validate.eq(empresa.getNaoConsiderarDescontoParaNFSE(), 1)){
									totalValorServicos = totalEfetivamenteRecebido;
								}else{
									totalValorServicos = FinanceiroUtil.soma(totalEfetivamenteRecebido, totalDescontosRecebidos, 2);
								}
								
							}if ("TRANSACAO_VALOR_RECEBIDO_LIQUIDO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
								if(Validate.eq(empresa.getNaoConsiderarDescontoParaNFSE(), 1)){
									totalValorServicos = totalEfetivamenteRecebido;
								}else{
									totalValorServicos = FinanceiroUtil.soma(totalEfetivamenteRecebido, totalDescontosRecebidos, 2);
								}
								totalValorServicos = totalEfetivamenteRecebido;
								totalDescontosRecebidos = 0d;
							}
							
							nota.setValorBaseCalculo(totalEfetivamenteRecebido);
							nota.setValorServicos(totalValorServicos);
							
							if(StringUtil.in(empresa.getConsiderarComoValorDaNotaFiscal(), new Object[]{"TRANSACAO_VALOR_RECEBIDO","TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO"})){
								if(Validate.eq(empresa.getNaoConsiderarDescontoParaNFSE(), 1)){
									// With the flag set, the discount is cleared to null, not
									// zero.
									nota.setValorDescontoIncondicionado(null);
								}else{
									nota.setValorDescontoIncondicionado(totalDescontosRecebidos);
								}
							}
							
							nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
							
						}else if("TRANSACAO_VALOR_RECEBIDO_DEDUZINDO_CONVENIO".equals(empresa.getConsiderarComoValorDaNotaFiscal())){
							//acertar sinal dos valores
							nota.setValorBaseCalculo(FinanceiroUtil.soma(valorTotal, valorConvenios, 2));
							nota.setValorServicos(valorTotal);
							nota.setValorDescontoIncondicionado(FinanceiroUtil.multiplica(valorConvenios, -1d,2));
							nota.setValorDescontoCondicionado(FinanceiroUtil.multiplica(valorDescontoCondicional, -1d,2));
							
							nota = NotaFiscalUtil.calculaNotaFiscal(nota, configGateway);
						}
					}
					
					// Zero is rejected as well as negative values.
					if(nota.getValorServicos()<=0){
						throw new GenericException("A NFS-e não pode ter o valor de serviço menor que zero.");
					}
					
					// Validation runs with the gateway configuration. Any inconsistency aborts the
					// whole nota.
					if (!NotaFiscalUtil.validaDadosEmissaoNFSE(nota, servico, null, false,true, true, configGateway)){
						throw new GenericException("A NFS-e está com inconsistências.");
					}
				}
				
				// Approximate taxes are computed only when either the municipal or the federal
				// flag equals 1.
				if(Validate.eq(empresa.getIncluirValorTributoMunicipalAproximado(), 1) || Validate.eq(empresa.getIncluirValorTributoFederalAproximado(), 1)){
					calcularTributos(nota, servico);
				}
				
				nota = processaTagsDiscriminacaoServicos(nota,servico,transacoes,usuario);
				trx.insert(nota, usuario);
				
				// This check comes after the insert. The rollback in the catch removes the nota
				// already written.
				if (Validate.isEmpty(transacoesNota)){
					throw new GenericException("Nenhuma transação encontrada para ser adicionada a NFS-e a ser emitida.");
				}
				
				//recarrega objeto para garantir campos adicinonais
				nota = (NotaFiscal) super.findByOnlyPrimaryKey(nota, trx, usuario);
				
				// Release is only requested when the caller asks for it and the reloaded nota has
				// no validation errors. Otherwise the nota keeps the status it was created with.
				if (isLiberarParaTransmissao && Validate.isNullOrEmpty(NotaFiscalUtil.getErrosValidacao(nota,configGateway))){
					nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_ENVIO);
					nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_EM_EXECUCAO);
					nota.setProcessando(1);
					trx.update(nota, usuario);
				}
				
				// Each link gets the nota's service, ISS and withheld ISS totals times its share,
				// rounded to 2 places. With three shares of 0.3333333333 and services of 1000,
				// each link gets 333.33, so the links total 999.99. This loop must follow the
				// calculation and the reload, because it reads the final totals.
				for (NotaFiscalTransacao nft: transacoesNota){
					nft.setValorServicosTransacao(FinanceiroUtil.multiplica(nota.getValorServicos(), nft.getPercentualTransacao(),2));
					
					if(nota.getValorIss()!=null){
						nft.setValorIssTransacao(FinanceiroUtil.multiplica(nota.getValorIss(),nft.getPercentualTransacao(),2));
					}else{
						nft.setValorIssTransacao(0d);
					}
					
					if(nota.getIssRetido()!=null){
						nft.setValorIssRetidoTransacao(FinanceiroUtil.multiplica(nota.getIssRetido(), nft.getPercentualTransacao(),2));
					}else{
						nft.setValorIssRetidoTransacao(0d);
					}
					
					
					trx.insert(nft, usuario);
				}
				
				// The log always records AGUARDANDO_LIBERACAO_ENVIO, even when the nota was just
				// released for sending.
				registrarLog(nota, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, "Nota Fiscal cadastrada com sucesso", null, null, NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO, usuario, trx);
				
				if (closeConnection){
					trx.commitTransaction();
				}
			}catch (Exception e) {
				e.printStackTrace();
				try{ trx.rollbackTransaction(); } catch(SQLException e1){e1.printStackTrace();}
				throw new GenericException(e);
			} 
		}finally {
			try {
				if (closeConnection) trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

}
