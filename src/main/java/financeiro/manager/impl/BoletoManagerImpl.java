/*
 * Implements the boleto service on top of the persistence methods inherited from
 * ObjectManagerImpl. It finds boletos by transaction, contract, nosso número, barcode or bank
 * return file; creates boletos for one or more transactions; cancels and reopens them; and
 * prepares printing, remittance and file-integration data. Creation goes through criarBoleto2,
 * which reloads and filters the transactions, sums their value, cancels their earlier open
 * boletos, and gets nosso número and check digit from bank classes loaded by reflection before
 * saving instructions and links. Methods that take an optional Transaction open one when it is
 * null and commit and close only that one, so a caller who passes a Transaction owns its commit.
 * Printing and remittance share findBoletoInstrucaoBancariaParaImpressao, whose discount and
 * charge lines feed calculaInstrucoesBoletoRemessa. Gateway-registered boletos also get a
 * BoletoRegistro row when created and are queued in BoletoGatewayPool when cancelled.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.manager.config.ApplicationBaseManager;
import base.manager.reports.ReportsManager;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.SystemLogs;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.boleto.BoletoGeral;
import financeiro.boleto.remessa.AbstractArquivoRemessa;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.BancoDigitoVerificador;
import financeiro.manager.BancoNossoNumero;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.impl.boleto.BoletoGatewayManagerImpl;
import financeiro.manager.impl.boleto.BoletoGatewayPool;
import financeiro.persistencia.tables.Banco;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoArquivo;
import financeiro.persistencia.tables.BoletoFinanceiro;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRateioConta;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.BoletoValor;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.InstrucaoBancariaConvenioEntrySet;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimentoInstrucao;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.TransacaoRecebimentoEncargo;
import financeiro.persistencia.tables.api.financeiro.BoletoContentRest;
import financeiro.persistencia.tables.api.financeiro.BoletoRest;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.IBoletoGateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.Sorter;

import org.apache.commons.io.FileUtils;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;
import org.jboleto.control.Generator;
import org.jboleto.remessa.Remessa;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Declares no fields of its own; all state lives in the arguments, the Transaction passed between
 * methods and the database.
 */
public class BoletoManagerImpl extends ObjectManagerImpl implements BoletoManager  {

	public BoletoManagerImpl() throws RemoteException {
		super();
	}
	
	//Desconsidera boletos vinculados a transações de assessoria de cobrança
	//e boletos cujo registro esteja rejeitado ou cancelado
	@Override
	public ArrayList<Boleto> findBoletosValidosParaImpressao(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException {
		// Returns null, not an empty list, for a null or empty input, so callers must check for
		// null.
		if(Validate.isEmpty(boletos)){
			return null;
		}
		
		// The ids are inlined into the IN list. A boleto qualifies only when at least one of its
		// tb_boleto_transacao links points to a transaction whose is_assessoria_cobranca is 0 or
		// null, so a boleto with no link at all is excluded as well.
		String ids = StringUtil.commafyIds(boletos, "idBoleto");
		String where = "b.id_boleto IN ("+
			"\t\tSELECT"+
			"\t\t\tbt.id_boleto"+
			"\t\tFROM "+
			"\t\t\t\ttb_boleto_transacao bt "+
			"\t\t\t\tjoin tb_transacao tr on (tr.id_transacao = bt.id_transacao) "+
			"\t\tWHERE "+
			"\t\t\tcoalesce(tr.is_assessoria_cobranca, 0) = 0 "+
			"\t\t\tAND "+
			"\t\t\tbt.id_boleto = b.id_boleto "+
			") AND b.id_boleto IN ("+ids+") ";
		where += " and b.id_boleto not in (select " +
				"\tx.id_boleto from " +
				"\ttb_boleto_registro x where " +
				"\tx.id_boleto = b.id_boleto " +
				"\tand x.status in ('"+BoletoRegistroStatus.REJEITADO+"', '"+BoletoRegistroStatus.CANCELADO+"') )";
		
		// The second subquery drops a boleto as soon as any one of its registro rows is REJEITADO
		// or CANCELADO, whatever the status of its other registro rows.
		return super.findByOthersFields(new Boleto(), usuario, where, "", null);
	}
	
	@Override
	public ArrayList<TransacaoBoleto> findTransacoesBoleto(Boleto boleto, Transaction trx, Usuario usuario) throws RemoteException, GenericException {
		// Returns null when the boleto or its id is missing. The filter carries only the boleto
		// id, so every link row of that boleto comes back, and the read runs inside trx when one
		// is given.
		if(boleto ==null || boleto.getIdBoleto()==null){
			return null;
		}
		TransacaoBoleto t = new TransacaoBoleto();
		t.setIdBoleto(boleto.getIdBoleto());
		if(trx!=null){
			return super.findByOthersFields(t, trx, usuario);
		}else{
			return super.findByOthersFields(t, usuario);
		}
	}
	
	@Override
	public ArrayList<Boleto> findBoletosAbertosPorTransacao(Transacao transacao, boolean validaLiberacaoBoleto, Transaction trx, Usuario usuario) throws RemoteException,GenericException {
		// The status filter keeps only ABERTO boletos; findBoletosByTransacao first resolves the
		// link rows and then loads the boletos matching this filter.
		Boleto boleto = new Boleto();
		boleto.setStatus(Boleto.ABERTO);
		ArrayList<Boleto> boletos = new ArrayList<Boleto>();
		ArrayList<Transacao> trans = new ArrayList<Transacao>();
		trans.add(transacao);
		ArrayList<Boleto> dados = findBoletosByTransacao(trans, boleto, trx, usuario);
		
		// With validation on, a boleto whose liberacaoImpressaoWeb flag equals 1 is kept only if
		// liberadoWeb also equals 1, and boletos without that requirement pass. Example: flags
		// (1,0) are dropped, while (1,1) and (0,0) are kept.
		if(validaLiberacaoBoleto){
			for(Boleto b2 : dados){
				boolean exigeLiberacao = Validate.eq(b2.get_liberacaoImpressaoWeb(), 1);
				boolean isLiberacao = Validate.eq(b2.getLiberadoWeb(), 1);
				if(exigeLiberacao){
					if(isLiberacao){
						boletos.add(b2);
					}
				}else{
					boletos.add(b2);
				}
			}
		}else{
			boletos.addAll(dados);
		}
	
		return boletos;
	}
	
	@Override
	public ArrayList<Boleto> findBoletosAbertosPorTransacao(Transacao transacao, Transaction trx, Usuario usuario) throws RemoteException,GenericException {
		return findBoletosAbertosPorTransacao(transacao, false, trx, usuario);
	}

	@Override
	public ArrayList<Boleto> findBoletosAbertosPorTransacao(ArrayList<Transacao> transacoes, Transaction trx, Usuario usuario) throws RemoteException, GenericException {
		// Delegates to the subquery-based overload, which returns null for a null or empty list
		// instead of an empty result.
		Boleto boleto = new Boleto();
		boleto.setStatus(Boleto.ABERTO);
		return findBoletosPorTransacao(transacoes, boleto, trx, usuario);
	}
	
	@Override
	public Boleto findBoletoAbertoByTransacao(Transacao transacao, Transaction trx, Usuario usuario) throws RemoteException, GenericException {
		//Filtra apenas os abertos
		Boleto boleto = new Boleto();
		boleto.setStatus(Boleto.ABERTO);
		// Precondition: transacao and its id must be non-null, because that overload returns null
		// otherwise and size() is called on the result. When several open boletos exist, only the
		// first row in query order is returned.
		ArrayList<Boleto> boletos = findBoletosPorTransacao(transacao, boleto, trx, usuario);
		if(boletos.size()>0){
			return boletos.get(0);
		}else{
			return null;
		}
	}
	
	@Override
	public ArrayList<Boleto> findBoletosPorTransacao(ArrayList<Transacao> transacoes, Boleto boleto, Transaction trx,Usuario usuario) throws RemoteException, GenericException {
		// Returns null for a null or empty list. The ids are inlined into a subquery on
		// tb_boleto_transacao, so a single query fetches every boleto linked to any of the
		// transactions.
		if(Validate.isEmpty(transacoes)){
			return null;
		}
		String ids = StringUtil.commafyIds(transacoes, "idTransacao");
		String where = "b.id_boleto IN ("+
			"\t\tSELECT"+
			"\t\t\tbt.id_boleto"+
			"\t\tFROM "+
			"\t\t\t\ttb_boleto_transacao bt "+
			"\t\tWHERE "+
			"\t\t\tbt.id_transacao IN ("+ids+") )";
		// A null filter is replaced by a new Boleto so that findByOthersFields always receives an
		// entity instance.
		if(boleto == null){
			boleto = new Boleto();
		}
		if(trx!=null){
			return super.findByOthersFields(boleto, trx, usuario, where, "", null);
		}else{
			return super.findByOthersFields(boleto, usuario, where, "", null);
		}
	}
	
	@Override
	public ArrayList<Boleto> findBoletosByTransacao(ArrayList<Transacao> transacoes, Boleto boleto, Transaction trx,Usuario usuario) throws RemoteException, GenericException {
		// Unlike findBoletosPorTransacao, this runs two queries: it first reads the
		// TransacaoBoleto links for the given ids, then reads the boletos by the linked ids. It
		// returns an empty list, not null, when no link exists.
		if(Validate.isEmpty(transacoes)){
			return null;
		}
		
		String idsTransacao = StringUtil.commafyIds(transacoes, "idTransacao");
		String whereTransacao = " t.id_transacao IN ("+idsTransacao+") ";
		
		ArrayList<TransacaoBoleto> trans = new ArrayList<TransacaoBoleto>();
		if(trx!=null){
			trans = super.findByOthersFields(new TransacaoBoleto(), trx, usuario, whereTransacao, "", null);
		}else{
			trans = super.findByOthersFields(new TransacaoBoleto(), usuario, whereTransacao, "", null);
		}
		
		if(trans.isEmpty()){
			return new ArrayList<Boleto>();
		}
		// A boleto linked to several of the transactions appears several times in the id list, but
		// the IN clause still returns that boleto only once.
		String idsBoleto = StringUtil.commafyIds(trans, "idBoleto");
		String whereBoleto = " b.id_boleto IN ("+idsBoleto+") ";
		if(boleto == null){
			boleto = new Boleto();
		}
		if(trx!=null){
			return super.findByOthersFields(boleto, trx, usuario, whereBoleto, "", null);
		}else{
			return super.findByOthersFields(boleto, usuario, whereBoleto, "", null);
		}
	}

	@Override
	public ArrayList<Transacao> getTransacoes(Boleto boleto, Usuario usuario) throws GenericException, RemoteException {
		// No null check is made here, so a null boleto throws NullPointerException. The link rows
		// of the boleto are returned as transactions.
		TransacaoBoleto filtro = new TransacaoBoleto();
		filtro.setIdBoleto(boleto.getIdBoleto());
		return super.findByOthersFields(filtro, usuario);
	}

	@Override
	public ArrayList<TransacaoRecebimento> getRecebimentos(Boleto boleto, Usuario usuario) throws GenericException, RemoteException {
		TransacaoRecebimento filtro = new TransacaoRecebimento();
		// Receipts are matched through idBoletoRecebimento, so only receipts recorded against this
		// boleto are returned.
		filtro.setIdBoletoRecebimento(boleto.getIdBoleto());
		return super.findByOthersFields(filtro, usuario);
	}

	@Override
	public ArrayList<Boleto> findBoletosByContrato(Integer contratoId, Integer matricula, Usuario usuario) throws GenericException, RemoteException {
		// With a matricula, only transactions referencing it with tipoReferencia MATRICULA are
		// used; without one, every transaction of the contract is used. The result is never null,
		// because a null from findBoletosByTransacao is turned into an empty list.
		Transacao filtro = new Transacao();
		filtro.setIdContrato(contratoId);
		if(matricula != null){
			filtro.setTipoReferencia("MATRICULA");
			filtro.setIdReferencia(matricula);
		}
		ArrayList<Transacao> transacoes = super.findByOthersFields(filtro, usuario);
		ArrayList<Boleto> boletos = findBoletosByTransacao(transacoes, null, null, usuario);
		return boletos != null ? boletos : new ArrayList<Boleto>();
	}
	
	@Override
	public ArrayList<Boleto> findBoletosPorTransacao(Transacao transacao, Boleto boleto, Transaction trx,Usuario usuario) throws RemoteException, GenericException {
		// Defaults isIncluirRecebidos to false, so only the status carried by the boleto filter
		// applies.
		return findBoletosPorTransacao(transacao, boleto, trx, false,usuario);
	}
	
	@Override
	public ArrayList<Boleto> findBoletosPorTransacao(Transacao transacao, Boleto boleto, Transaction trx, boolean isIncluirRecebidos, Usuario usuario) throws RemoteException, GenericException {
		// Returns null when the transaction has no id. The transaction id is inlined directly into
		// the subquery.
		if(transacao != null && transacao.getIdTransacao() != null){
			String where = "b.id_boleto IN ("+
				"\t\tSELECT"+
				"\t\t\tbt.id_boleto"+
				"\t\tFROM "+
				"\t\t\t\ttb_boleto_transacao bt "+
				"\t\tWHERE "+
				"\t\t\tbt.id_transacao IN ("+transacao.getIdTransacao()+") )";
			if(boleto == null){
				boleto = new Boleto();
			}
			// Including received boletos clears any status in the filter, which changes the
			// caller's Boleto object, and adds an explicit ABERTO or RECEBIDO condition instead.
			// criarBoleto2 uses this mode to collect the boletos to cancel.
			if(isIncluirRecebidos){
				boleto.setStatus(null);
				where += " and b.status in ('ABERTO', 'RECEBIDO') ";
			}
			if(trx!=null){
				return super.findByOthersFields(boleto, trx, usuario, where, "", null);
			}else{
				return super.findByOthersFields(boleto, usuario, where, "", null);
			}
		}
		return null;
	}

	/**
	 * Builds the bank instructions for one boleto that covers several transactions; criarBoleto2
	 * calls it only when grouping by payer. Output order: discount lines, charge lines and
	 * receiving-method lines, then the informed instructions, then one conditional-discount line
	 * per convênio validity group. Lines not tied to a specific discount or charge carry the first
	 * transaction's id.
	 */
	private ArrayList<BoletoInstrucaoBancaria> getInstrucoesBancariasAgrupadas(ArrayList<Transacao> transacoes, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodo, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		// Throws for an empty list because the first transaction supplies the org and the ids used
		// below.
		if(Validate.isEmpty(transacoes)){
			throw new GenericException("Nenhuma transação informada para o agrupamento das instruções bancárias.");
		}
		
		//Usa a organização da primeira transação quando o usuário não tiver uma
		if(usuario.getId_org() == null){
			// This writes into the caller's Usuario object, so the org stays set after the call
			// returns.
			usuario.setId_org(transacoes.get(0).getId_org());
		}
		
		// The joined ids feed the discount and item queries, so those queries cover every
		// transaction in the group.
		String ids = StringUtil.commafyIds(transacoes, "idTransacao");		
		ArrayList<BoletoInstrucaoBancaria> instrucoesParaGravar = new ArrayList<BoletoInstrucaoBancaria>(0);
		
		// When only informed instructions count, this block and the convênio grouping below are
		// skipped, and the result holds just the caller's instructions.
		if(!considerarSomenteInstrucoesInformadas){
			//Adiciona todos os descontos com instrução bancária cadastrada
			List<TransacaoDesconto> descontos = findByOthersFields(new TransacaoDesconto(), trxx, usuario, " td.id_transacao in ("+ids+") ", null, null);
			for (TransacaoDesconto desconto : descontos) {
				// A discount without configured instruction text produces no line. The discount's
				// own limit date is kept because printing later merges discount lines by limit
				// date.
				if(Validate.isNullOrEmpty(desconto.get_instrucaoDesconto())){
					continue;
				}
				
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setAssociadoA(BoletoInstrucaoBancaria.DESCONTO);
				instrucao.setDescricao(desconto.get_instrucaoDesconto());
				instrucao.setIdEncargoOuDesconto(desconto.getIdDesconto());
				instrucao.setIdTransacao(desconto.getIdTransacao());
				instrucao.setDataLimiteDesconto(desconto.getDataLimiteDesconto());
				
				instrucoesParaGravar.add(instrucao);
			}
			
			// Adiciona todos os encargos com instrução bancária cadastrada
			List<TransacaoEncargo> encargos = findByOthersFields(new TransacaoEncargo(transacoes.get(0).getIdTransacao()), trxx, usuario, "", " e.ordem ", null);
			for (TransacaoEncargo encargo : encargos) {
				// Charges are read in e.ordem order, and that order carries into the instruction
				// list.
				if(Validate.isNullOrEmpty(encargo.get_instrucaoEncargo())){
					continue;
				}
				
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setAssociadoA(BoletoInstrucaoBancaria.ENCARGO);
				instrucao.setDescricao(encargo.get_instrucaoEncargo());
				instrucao.setIdEncargoOuDesconto(encargo.getIdEncargo());
				instrucao.setIdTransacao(encargo.getIdTransacao());
				
				instrucoesParaGravar.add(instrucao);
			}
			
			//Método de recebimento
			List<MetodoRecebimentoInstrucao> mris = findByOthersFields(new MetodoRecebimentoInstrucao(metodo.getIdMetodoRecebimento()), trxx, usuario, null, " mri.ordem ", null);
			// Receiving-method instructions are copied in mri.ordem order with no value, date or
			// association, so printing passes them through as plain text. metodo must be non-null
			// at this point.
			for (MetodoRecebimentoInstrucao mri : mris) {
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setDescricao(mri.get_instrucao());
				instrucao.setIdTransacao(transacoes.get(0).getIdTransacao());
				instrucoesParaGravar.add(instrucao);
			}
		}
		
		//Instruções informadas
		if(instrucoes!=null){
			// Caller-supplied instructions are always added, even when
			// considerarSomenteInstrucoesInformadas is true, and they carry only their
			// description.
			for (InstrucaoBancaria inst : instrucoes) {
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDescricao(inst.getDescricao());
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setIdTransacao(transacoes.get(0).getIdTransacao());
				
				instrucoesParaGravar.add(instrucao);
			}
		}
		
		//Recupera os itens para montar as instruções dos convênios
		List<TransacaoItem> items = findByOthersFields(new TransacaoItem(), trxx, usuario, " ti.id_transacao in ("+ids+") ", null, null);
		
		// Groups convênio items by validity key: the formatted validity date of the item, or the
		// literal 'vecto' when the item has none. As a result, all items valid until the due date
		// share one line.
		Map<String,InstrucaoBancariaConvenioEntrySet> descs = new WeakHashMap<String, InstrucaoBancariaConvenioEntrySet>();
		
		if(!considerarSomenteInstrucoesInformadas){
			for (TransacaoItem transacaoItem : items) {
				
				// Only items tied to a convênio whose perdeAposVencimento flag is 1 become
				// conditional discount lines; all other items are ignored here.
				if(transacaoItem.getIdConvenio()!=null &&
						(transacaoItem.get_perdeAposVencimento()!=null && transacaoItem.get_perdeAposVencimento()==1)){
					//checo se o item não foi baixado
					boolean jaBaixado = false;
					// An item counts as already settled when another item of these transactions
					// references it through idReferencia with type PERDA_CONVENIO.
					for (TransacaoItem i : items) {
						if(transacaoItem.getIdTransacaoItem().equals(i.getIdReferencia()) && TransacaoEncargo.PERDA_CONVENIO.equals(i.getTipo())){
							jaBaixado = true;
							break;
						}
					}
					
					//checagem secundária: se o encargo não foi recebido
					if(!jaBaixado){
						// An ACTIVE received-charge row for the same transaction and convênio also
						// marks the item as settled, and the continue moves on to the next item
						// without adding this one.
						TransacaoRecebimentoEncargo te = new TransacaoRecebimentoEncargo();
						te.set_idTransacao(transacaoItem.getIdTransacao());
						te.setIdConvenio(transacaoItem.getIdConvenio());
						ArrayList<TransacaoRecebimentoEncargo> encs = findByOthersFields(te, trxx, usuario, " trx_rec.status = 'ATIVO' ", "", null);
						if(encs.size()>0){
							jaBaixado = true;
							continue;
						}
					}
					
					if(!jaBaixado){
						// Items valid until the due date fall back to the transaction's due date,
						// so every group has a date to sort and compare by.
						String key = "vecto";
						Date dataValidade = null;
						if(transacaoItem.getDataValidadeConvenio()!=null){
							key = DateUtil.getDataDDMMYYYY(transacaoItem.getDataValidadeConvenio());
							dataValidade = transacaoItem.getDataValidadeConvenio();
						}else{
							dataValidade = transacaoItem.get_dataVencimentoTransacao();
						}
						InstrucaoBancariaConvenioEntrySet inConv = null;
						// The first item of a key creates the entry and fixes its date and any
						// custom instruction text. Later items with the same key only add to the
						// description and the value.
						if(descs.containsKey(key)){
							inConv = descs.get(key);
						}
						if(inConv==null){
							inConv = new InstrucaoBancariaConvenioEntrySet();
							inConv.key = key;
							inConv.descricaoConvenios = new StringBuffer();
							inConv.dataValidade = key;	
							inConv.valor = 0d;
							inConv.data = dataValidade;
							inConv.instrucaoBancaria = new StringBuffer();
							if(transacaoItem.get_instrucaoBancariaConvenio()!=null)inConv.instrucaoBancaria.append(transacaoItem.get_instrucaoBancariaConvenio());
						}
						
						System.out.println("transacaoItem.getDescricao() " + transacaoItem.getDescricao());
						// A description is added only if the buffer does not already contain it.
						// Items that must not show their description add the NAO_APRESENTA
						// placeholder, which is removed when the text is built.
						if(!inConv.descricaoConvenios.toString().contains(transacaoItem.getDescricao())){
							if(transacaoItem.get_apresentaDescricaoInstrucaoBancaria() != null && transacaoItem.get_apresentaDescricaoInstrucaoBancaria() == 1){
								inConv.descricaoConvenios.append(transacaoItem.getDescricao()+", ");
							}else{
								inConv.descricaoConvenios.append("NAO_APRESENTA , ");
							}
						}
						
						// Values keep the sign stored on the item; the minus sign is stripped only
						// when the amount is formatted into text.
						inConv.valor = FinanceiroUtil.soma(inConv.valor, transacaoItem.getValor(), 2);
						descs.put(key, inConv);
					}
				}
			}
		}
		
		//Desconto condicionais
		ArrayList<InstrucaoBancariaConvenioEntrySet> convs = new ArrayList<InstrucaoBancariaConvenioEntrySet>();
		convs.addAll(descs.values());
		
		//Ordeno por data
		convs = Sorter.sortByAttribute("data", convs, true);
		
		// Each group's value also includes every group with a later date, because those convênios
		// are still valid on the earlier date. Example: a group valid to day A worth -50 and a
		// 'vecto' group on a later day B worth -30 give -80 for A and -30 for B.
		for (InstrucaoBancariaConvenioEntrySet instConvenio : convs) {
			Double valor = instConvenio.valor;
			for (InstrucaoBancariaConvenioEntrySet inst2 : convs) {
				if(DateUtil.compareOnlyDates(instConvenio.data,inst2.data)<0){
					valor = FinanceiroUtil.soma(valor,inst2.valor, 2);
				}
			}
			String descricoes = instConvenio.descricaoConvenios.toString();
			// The trailing ', ' is cut, the placeholders are removed, and the generic text is used
			// when nothing visible remains. Example: 'NAO_APRESENTA , ' becomes 'NAO_APRESENTA ',
			// then ' ', then ' ref. a convênio(s)'; 'Bolsa X, ' becomes ' ref. ao(s) conv.(s):
			// Bolsa X'.
			if(descricoes.toString().contains(", ")){
				descricoes = descricoes.substring(0,descricoes.lastIndexOf(", "));
				descricoes = descricoes.replaceAll("NAO_APRESENTA", "");
				if(descricoes.replaceAll(",", "").replaceAll(" ", "").equals("")){
					descricoes = " ref. a convênio(s)";
				}else{
					descricoes = " ref. ao(s) conv.(s): "+descricoes;
				}
					
			}
			BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
			instrucao.setDadosBasicos(usuario, true);
			instrucao.setAssociadoA(BoletoInstrucaoBancaria.CONVENIO);
			instrucao.setValor(valor);
			instrucao.setDataLimiteDesconto(instConvenio.data);
			instrucao.setIdTransacao(transacoes.get(0).getIdTransacao());
			String strValidade = "";
			if(instConvenio.key.equals("vecto")){
				strValidade = " para pagto até a data de vecto.";
			}else{
				strValidade = " para pagto até o dia "+instConvenio.dataValidade;
			}
			// Renders two decimals with a comma and no minus sign: -80.5 becomes '-80.50', then
			// '-80,50', then '80,50'. setScale(2) is given no rounding mode, so a value with more
			// than two decimals throws ArithmeticException.
			String strValorConvenio = new BigDecimal(valor.toString()).setScale(2).toString().replace('.', ',').replace("-", ""); 
			// A custom instruction text taken from the group's first item replaces the generated
			// 'Desc. de R$' text entirely. The line still carries the cumulative value and the
			// limit date.
			if(instConvenio.instrucaoBancaria != null && !instConvenio.instrucaoBancaria.toString().equals("")){
				String inst = instConvenio.instrucaoBancaria.toString();
				instrucao.setDescricao(inst);
			}else{
				instrucao.setDescricao("Desc. de R$"+strValorConvenio+strValidade+"  "+descricoes);
			}
			
			
			instrucoesParaGravar.add(instrucao);
		}
		
		return instrucoesParaGravar;
	}
	
	/**
	 * Per-transaction counterpart of getInstrucoesBancariasAgrupadas with the same output order,
	 * used by criarBoleto2 when not grouping. Its queries filter by this transaction alone, every
	 * line carries this transaction's id, and an org is filled in at the end.
	 */
	private ArrayList<BoletoInstrucaoBancaria> getInstrucoesBancariasTransacao(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodo, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
			
		ArrayList<BoletoInstrucaoBancaria> instrucoesParaGravar = new ArrayList<BoletoInstrucaoBancaria>(0);
		
		// With considerarSomenteInstrucoesInformadas true, the discount, charge, receiving-method
		// and convênio lines are all skipped, and only the informed instructions remain.
		if(!considerarSomenteInstrucoesInformadas){
			//Adiciona todos os descontos com instrução bancária cadastrada
			List<TransacaoDesconto> descontos = findByOthersFields(new TransacaoDesconto(transacao.getIdTransacao()), trxx, usuario);
			for (TransacaoDesconto desconto : descontos) {
				if(Validate.isNullOrEmpty(desconto.get_instrucaoDesconto())){
					continue;
				}
				
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setAssociadoA(BoletoInstrucaoBancaria.DESCONTO);
				instrucao.setDescricao(desconto.get_instrucaoDesconto());
				instrucao.setIdEncargoOuDesconto(desconto.getIdDesconto());
				instrucao.setIdTransacao(transacao.getIdTransacao());
				instrucao.setDataLimiteDesconto(desconto.getDataLimiteDesconto());
				
				instrucoesParaGravar.add(instrucao);
			}
			
			// Adiciona todos os encargos com instrução bancária cadastrada
			List<TransacaoEncargo> encargos = findByOthersFields(new TransacaoEncargo(transacao.getIdTransacao()), trxx, usuario, "", " e.ordem ", null);
			for (TransacaoEncargo encargo : encargos) {
				if(Validate.isNullOrEmpty(encargo.get_instrucaoEncargo())){
					continue;
				}
				
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setAssociadoA(BoletoInstrucaoBancaria.ENCARGO);
				instrucao.setDescricao(encargo.get_instrucaoEncargo());
				instrucao.setIdEncargoOuDesconto(encargo.getIdEncargo());
				instrucao.setIdTransacao(transacao.getIdTransacao());
				
				instrucoesParaGravar.add(instrucao);
			}
			
			//Método de recebimento
			List<MetodoRecebimentoInstrucao> mris = findByOthersFields(new MetodoRecebimentoInstrucao(metodo.getIdMetodoRecebimento()), trxx, usuario, null, " mri.ordem ", null);
			for (MetodoRecebimentoInstrucao mri : mris) {
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setDescricao(mri.get_instrucao());
				instrucao.setIdTransacao(transacao.getIdTransacao());
				instrucoesParaGravar.add(instrucao);
			}
		}
		
		//Instruções informadas
		if(instrucoes!=null){
			for (InstrucaoBancaria inst : instrucoes) {
				BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
				instrucao.setDescricao(inst.getDescricao());
				instrucao.setDadosBasicos(usuario, true);
				instrucao.setIdTransacao(transacao.getIdTransacao());
				
				instrucoesParaGravar.add(instrucao);
			}
		}
		
		//Recupera os itens para montar as instruções dos convênios
		List<TransacaoItem> items = findByOthersFields(new TransacaoItem(transacao.getIdTransacao()), trxx, usuario);
		
		// Same grouping by validity key as in the multi-transaction version, with the same value
		// accumulation and description rules applied to this transaction's items.
		Map<String,InstrucaoBancariaConvenioEntrySet> descs = new WeakHashMap<String, InstrucaoBancariaConvenioEntrySet>();
		
		if(!considerarSomenteInstrucoesInformadas){
			for (TransacaoItem transacaoItem : items) {
				
				if(transacaoItem.getIdConvenio()!=null &&
						(transacaoItem.get_perdeAposVencimento()!=null && transacaoItem.get_perdeAposVencimento()==1)){
					//checo se o item não foi baixado
					boolean jaBaixado = false;
					for (TransacaoItem i : items) {
						if(transacaoItem.getIdTransacaoItem().equals(i.getIdReferencia()) && TransacaoEncargo.PERDA_CONVENIO.equals(i.getTipo())){
							jaBaixado = true;
							break;
						}
					}
					
					//checagem secundária: se o encargo não foi recebido
					if(!jaBaixado){
						TransacaoRecebimentoEncargo te = new TransacaoRecebimentoEncargo();
						te.set_idTransacao(transacaoItem.getIdTransacao());
						te.setIdConvenio(transacaoItem.getIdConvenio());
						ArrayList<TransacaoRecebimentoEncargo> encs = findByOthersFields(te, trxx, usuario, " trx_rec.status = 'ATIVO' ", "", null);
						if(encs.size()>0){
							jaBaixado = true;
							continue;
						}
					}
					
					if(!jaBaixado){
						String key = "vecto";
						Date dataValidade = null;
						if(transacaoItem.getDataValidadeConvenio()!=null){
							key = DateUtil.getDataDDMMYYYY(transacaoItem.getDataValidadeConvenio());
							dataValidade = transacaoItem.getDataValidadeConvenio();
						}else{
							// Without a convênio validity date, the group is dated by this
							// transaction's due date.
							dataValidade = transacao.getDataVencimento();
						}
						InstrucaoBancariaConvenioEntrySet inConv = null;
						if(descs.containsKey(key)){
							inConv = descs.get(key);
						}
						if(inConv==null){
							inConv = new InstrucaoBancariaConvenioEntrySet();
							inConv.key = key;
							inConv.descricaoConvenios = new StringBuffer();
							inConv.dataValidade = key;	
							inConv.valor = 0d;
							inConv.data = dataValidade;
							inConv.instrucaoBancaria = new StringBuffer();
							if(transacaoItem.get_instrucaoBancariaConvenio()!=null)inConv.instrucaoBancaria.append(transacaoItem.get_instrucaoBancariaConvenio());
						}
						
						System.out.println("transacaoItem.getDescricao() " + transacaoItem.getDescricao());
						if(!inConv.descricaoConvenios.toString().contains(transacaoItem.getDescricao())){
							if(transacaoItem.get_apresentaDescricaoInstrucaoBancaria() != null && transacaoItem.get_apresentaDescricaoInstrucaoBancaria() == 1){
								inConv.descricaoConvenios.append(transacaoItem.getDescricao()+", ");
							}else{
								inConv.descricaoConvenios.append("NAO_APRESENTA , ");
							}
						}
						
						inConv.valor = FinanceiroUtil.soma(inConv.valor, transacaoItem.getValor(), 2);
						descs.put(key, inConv);
					}
				}
			}
		}
		
		//Desconto condicionais
		ArrayList<InstrucaoBancariaConvenioEntrySet> convs = new ArrayList<InstrucaoBancariaConvenioEntrySet>();
		convs.addAll(descs.values());
		
		//Ordeno por data
		convs = Sorter.sortByAttribute("data", convs, true);
		
		for (InstrucaoBancariaConvenioEntrySet instConvenio : convs) {
			Double valor = instConvenio.valor;
			for (InstrucaoBancariaConvenioEntrySet inst2 : convs) {
				if(DateUtil.compareOnlyDates(instConvenio.data,inst2.data)<0){
					valor = FinanceiroUtil.soma(valor,inst2.valor, 2);
				}
			}
			String descricoes = instConvenio.descricaoConvenios.toString();
			if(descricoes.toString().contains(", ")){
				descricoes = descricoes.substring(0,descricoes.lastIndexOf(", "));
				descricoes = descricoes.replaceAll("NAO_APRESENTA", "");
				if(descricoes.replaceAll(",", "").replaceAll(" ", "").equals("")){
					descricoes = " ref. a convênio(s)";
				}else{
					descricoes = " ref. ao(s) conv.(s): "+descricoes;
				}
					
			}
			BoletoInstrucaoBancaria instrucao = new BoletoInstrucaoBancaria();
			instrucao.setDadosBasicos(usuario, true);
			instrucao.setAssociadoA(BoletoInstrucaoBancaria.CONVENIO);
			instrucao.setValor(valor);
			instrucao.setDataLimiteDesconto(instConvenio.data);
			instrucao.setIdTransacao(transacao.getIdTransacao());
			String strValidade = "";
			if(instConvenio.key.equals("vecto")){
				strValidade = " para pagto até a data de vecto.";
			}else{
				strValidade = " para pagto até o dia "+instConvenio.dataValidade;
			}
			String strValorConvenio = new BigDecimal(valor.toString()).setScale(2).toString().replace('.', ',').replace("-", ""); 
			if(instConvenio.instrucaoBancaria != null && !instConvenio.instrucaoBancaria.toString().equals("")){
				String inst = instConvenio.instrucaoBancaria.toString();
				instrucao.setDescricao(inst);
			}else{
				instrucao.setDescricao("Desc. de R$"+strValorConvenio+strValidade+"  "+descricoes);
			}
			
			
			instrucoesParaGravar.add(instrucao);
		}
		// Any instruction still without an org gets the transaction's org, so the rows that
		// criarBoleto2 inserts carry one.
		for(BoletoInstrucaoBancaria bi : instrucoesParaGravar){
			if(bi.getId_org() == null ){
				bi.setId_org(transacao.getId_org());
			}
		}
		return instrucoesParaGravar;
	}
	
	@Override
	public Boleto criarBoleto2(Transaction trx, ArrayList<Transacao> transacoes, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodoRecebimento, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, boolean isAgruparBoletoMesmoPagador) throws RemoteException, GenericException {
		// Overload with no fixed value or due date: the value is computed from the transactions
		// and the due date is taken from them.
		return criarBoleto2(trx, transacoes, instrucoes, metodoRecebimento, considerarSomenteInstrucoesInformadas, usuario, isAgruparBoletoMesmoPagador, null, null);
	}

	/**
	 * Cria um boleto para as transações informadas, cancelando os boletos abertos delas.
	 * @param valorBoleto valor fixo do boleto; quando nulo é calculado pelas transações
	 * @param vencimentoBoleto vencimento fixo do boleto; quando nulo usa o das transações
	 * @return o boleto criado ou null quando nenhuma transação pôde ser vinculada
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@SuppressWarnings({ "unused", "null" })
	public Boleto criarBoleto2(Transaction trx, ArrayList<Transacao> transacoes, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodoRecebimento, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, boolean isAgruparBoletoMesmoPagador, Double valorBoleto, Date vencimentoBoleto) throws RemoteException,GenericException {
		SystemLogs.println("criarBoleto()-entrou");
		//Abre transação
		boolean closeConnection = false;
		// When no Transaction is passed, one is opened here and closeConnection records that it is
		// owned, so commit and close happen only for it. A caller's Transaction is left for the
		// caller to commit.
		if(trx==null){
			trx=DataModulo.newTransaction();
			closeConnection = true;
		}
		
		
		BancoDigitoVerificador bdv = null;
		BancoNossoNumero bnn = null;
		
		try{
			if(closeConnection)trx.startTransaction();
			//Pega as instancias para o calculo do nosso número e do calculo do digito verificador
			if(metodoRecebimento.getIdBoletoGateway() == null || Validate.eq(metodoRecebimento.get_utilizarConfigMetodoRecebimento(), 1)){
				// Bank classes are needed only when this method computes nosso número and the
				// check digit itself: when there is no gateway, or when the gateway is flagged to
				// use the receiving method's configuration. Otherwise bdv and bnn stay null and
				// the branches below that use them are not taken.
				try {
					bdv = getInstanceBancoDigito(metodoRecebimento);
					bnn = getInstanceBancoNossoNumero(metodoRecebimento);
				} catch (Exception e) {
					e.printStackTrace();
					throw new GenericException("Erro criando instancias de BancoDigitoVerificar e BancoNossoNumero! idMetodoRecebimento: "+metodoRecebimento.getIdMetodoRecebimento()+" "+e.getMessage());
				}
			}
			
			
			//Monta novo boleto
			Boleto novoBoleto = new Boleto();
			// The id comes from the generator first because the links, the instructions and the
			// gateway registro built below all reference it before the boleto row is inserted.
			novoBoleto.setIdBoleto(getGen(novoBoleto, trx));
			novoBoleto.setIdMetodoRecebimento(metodoRecebimento.getIdMetodoRecebimento());
			novoBoleto.setIdAgenciaConta(metodoRecebimento.getIdAgenciaConta());
			novoBoleto.setDataEmissao(DateUtil.getSQLDate(Calendar.getInstance().getTime()));
			novoBoleto.setStatus(Boleto.ABERTO);
			novoBoleto.setIsAssessoriaCobranca(0);
			// Starts at zero so the per-transaction values below can be summed into it.
			novoBoleto.setValorBoleto(0.0);
			novoBoleto.setDadosBasicos(usuario, true);
			Date dataVencimento = null;
			
			ArrayList<BoletoInstrucaoBancaria> instrucoesTransacoes = new ArrayList<BoletoInstrucaoBancaria>(0);
			ArrayList<BoletoTransacao> boletoTransacoes = new ArrayList<BoletoTransacao>(0);
			
			//Agrupa as transações do boleto
			String ids = StringUtil.commafyIds(transacoes, "idTransacao");
			// Transactions are reloaded by id inside trx. The caller's objects only supply ids;
			// the stored situation, org, payer and due dates drive everything that follows.
			transacoes = super.findByOthersFields(new Transacao(), 
					trx, 
					usuario, 
					" t.id_transacao IN ("+ids+") ", 
					null, null);
			
			if(Validate.isEmpty(transacoes)){
				throw new GenericException("Nenhuma transação encontrada para gerar os boletos.");
			}
			
			// The financial configuration is taken from the first reloaded transaction's org and
			// read through the cache.
			ConfiguracaoFinanceiro conf = new ConfiguracaoFinanceiro();
			conf.setId_org(transacoes.get(0).getId_org());
			conf = super.findByCache(conf, usuario);

			
			ArrayList<Transacao> transacoesAgrupaveis = new ArrayList<Transacao>();
			
			for (Transacao transacao : transacoes) {
				
				// Collection-agency transactions and transactions already BAIXADA or PAGO never
				// join a boleto.
				if(Validate.eq(transacao.getIsAssessoriaCobranca(),1) || Transacao.BAIXADA.equals(transacao.getSituacao()) || Transacao.PAGO.equals(transacao.getSituacao())){
					continue;
				}
				
		 		// Impedir que sejam gerados boletos para pagadores menores de idade sem responsável
				if(transacao.getIdResponsavel() == null && Validate.eq(conf.getNaoGerarBoletosPagadorMenorIdade(), 1)){
					// Applies only when no responsible party is set and the org configuration
					// enables the rule. The database function's answer comes back in the cargo
					// column of a Perfil, and only MENOR_IDADE excludes the transaction, so a
					// payer not found as a FISICA profile passes.
					String query = "select is_maior_idade(p.data_nascimento, current_date) as cargo from tb_perfil p where p.id_perfil = '"+ transacao.getIdPagador() +"' and p.tipo_pessoa = 'FISICA' ";
					ArrayList<Perfil> result = super.searchByQuery(query, Perfil.class,usuario);
					
					boolean isOk = true;
					if(!result.isEmpty()){
						Perfil p = result.get(0);
						if("MENOR_IDADE".equals(p.getCargo())){
							isOk = false;
						}
					}
					// Se não for ok, não vamos gerar o boleto
					if(!isOk){
						continue;
					}
				}
				
				// Qualifying transactions are kept for the grouped instructions; without grouping,
				// their instructions are built now, one set per transaction.
				transacoesAgrupaveis.add(transacao);
				if(!isAgruparBoletoMesmoPagador){
					//Prepara as instruções bancárias da transação
					instrucoesTransacoes.addAll(getInstrucoesBancariasTransacao(transacao, instrucoes, metodoRecebimento, considerarSomenteInstrucoesInformadas, usuario, trx));
				}
				
				//Prepara o vinculo entre a transação e boleto
				BoletoTransacao bt = new BoletoTransacao();
				// Link rows stay in memory until after the boleto insert. The boleto's org follows
				// each added transaction, so the last qualifying transaction's org is the one
				// kept.
				bt.setIdBoleto(novoBoleto.getIdBoleto());
				bt.setIdTransacao(transacao.getIdTransacao());
				bt.setStatus("ABERTO");
				novoBoleto.setId_org(transacao.getId_org());
				boletoTransacoes.add(bt);
				
				// Garanto a data de vencimentos iguais
				if(isAgruparBoletoMesmoPagador){
					// When grouping, every transaction must share the first one's due date,
					// compared by day only, or creation aborts. Without grouping, each transaction
					// overwrites the date, so the last one decides it.
					if(dataVencimento == null){
						dataVencimento = transacao.getDataVencimento();
					}else if(DateUtil.compareOnlyDates(dataVencimento, transacao.getDataVencimento() ) != 0){
						throw new GenericException("Não é possível unificar boleto de transações com datas de vencimento diferentes.");
					}
				}else{
					dataVencimento = transacao.getDataVencimento();
				}
				
				// The payer is fixed by the first qualifying transaction: its responsible party if
				// one is set, otherwise its payer.
				if(novoBoleto.getIdPagador() == null){
					if(transacao.getIdResponsavel() != null){
						novoBoleto.setIdPagador(transacao.getIdResponsavel());
					}else{
						novoBoleto.setIdPagador(transacao.getIdPagador());
					}
					
				}
				
				//Caso o valor do boleto tenha sido informado
				if(valorBoleto!=null){
					// A fixed valorBoleto replaces the boleto value for each transaction instead
					// of being added to it.
					novoBoleto.setValorBoleto(valorBoleto);
				}else{
					// Valor original somado aos convênios que não perdem após o vencimento, descontado o que já foi pago
					String queryValor = " select "+
							"\t\tt.id_transacao, "+
							"\t\tt.valor_original, "+
							"\t\tt.valor, "+
							
							"\t\tcoalesce((SELECT "+
						    	"\t\t\tround(SUM(ti.valor), 2)   "+
						    	"\tFROM "+
						    	"\t\t\ttb_transacao_item ti  "+
						    	"\t\tINNER JOIN  tb_convenio c ON ti.id_convenio = c.id_convenio  "+
						    	"\t\tLEFT  JOIN  tb_transacao_item ti2 ON ti2.id_referencia = ti.id_transacao_item AND ti2.tipo = 'PERDA_CONVENIO'  "+
						    	"\tWHERE     "+
						    	"\t\tti.id_transacao =  t.id_transacao    "+
						    	"\t\tAND coalesce(c.perde_apos_vencimento, 0) = 0 "+
						    	"\t\t\tAND coalesce(c.deduzir_valor_original, 0) = 0    "+
						    	"\t\tAND ti2.id_transacao_item IS NULL ), 0) valor_convenios,  "+
						    					    	
						    "\tcoalesce((select round(sum(tr.valor_recebido+coalesce(tr.valor_descontos, 0)-coalesce(tr.valor_encargos, 0)), 2) from tb_transacao_recebimento tr where tr.id_transacao = t.id_transacao and tr.status = 'ATIVO'),0) valor_pago "+
						    "\tfrom "+
						    "\t\ttb_transacao t "+
						    "\twhere"+
						    "\t\tt.id_transacao = "+transacao.getIdTransacao();
					// Per transaction: original value, plus convênio items kept after due that do
					// not deduct from the original and have no PERDA_CONVENIO item, minus ACTIVE
					// receipts (received plus discounts minus charges). Example: 300 + (-30) - 100
					// = 170, which is added to the boleto total.
					ArrayList vals = new ArrayList<BoletoValor>();
					Util.criarDyna(vals, trx.executeQuery(queryValor), BoletoValor.class);
					if(vals.size()>0){
						BoletoValor bv = (BoletoValor)vals.get(0);
						valorBoleto = FinanceiroUtil.soma(bv.getValorOriginal(), bv.getValorConvenios(), 2);
						valorBoleto = FinanceiroUtil.subtrai(valorBoleto, bv.getValorPago(), 2);
						novoBoleto.setValorBoleto(FinanceiroUtil.soma(valorBoleto, novoBoleto.getValorBoleto(), 2));
						// valorBoleto is reset to null so the next transaction also takes the
						// computed path; within this branch it only serves as a scratch variable.
						valorBoleto = null;
					}
				}
				
				//Caso o valor do boleto seja menor ou igual a zero
				if(novoBoleto.getValorBoleto() != null && novoBoleto.getValorBoleto() <= 0 ){
					// The test uses the running total, so a transaction is dropped with its link
					// when the sum so far is zero or less. Example: a fully paid transaction gives
					// 300 - 300 = 0 and is removed, and its older boletos are then not cancelled.
					boletoTransacoes.remove(bt);
					transacoesAgrupaveis.remove(transacao);
					continue;
				}
				
				//Cancelar boletos em aberto
				Boleto b = new Boleto();
				// Received boletos are fetched too, but cancelarBoletos changes only ABERTO ones.
				// The new boleto is not inserted yet, so it cannot be among them.
				ArrayList<Boleto> boletosAbertos = findBoletosPorTransacao(transacao, b, trx, true, usuario);
				cancelarBoletos(boletosAbertos, trx, usuario);
			}
			
			//Nenhuma transação vinculada ao boleto
			if(boletoTransacoes==null || boletoTransacoes.isEmpty()){
				// When no transaction qualified, returns null without inserting anything; callers
				// that loop over transactions can therefore collect null entries.
				return null;
			}
			
			//Seta a data de vencimento
			novoBoleto.setDataVencimento(dataVencimento);
			// A fixed due date overrides the one derived from the transactions, including a date
			// that passed the grouping check.
			if(vencimentoBoleto != null){
				novoBoleto.setDataVencimento(vencimentoBoleto);
			}
			
			if(metodoRecebimento.getIdBoletoGateway()!= null && !Validate.eq(metodoRecebimento.get_utilizarConfigMetodoRecebimento(), 1)){
				// Gateway boletos that do not use the method configuration use the boleto id as
				// nosso número and get no check digit here.
				novoBoleto.setNossoNumero(novoBoleto.getIdBoleto()+"");
			}else{
				/**
				 * Inicio do Calculo do nosso numero
				 */
				if(Validate.eq(metodoRecebimento.getUtilizarGeneratorSequencial(), 1) && !bnn.isGeneratorSequencialReady()){
					throw new GenericException("A classe do nosso número ["+metodoRecebimento.getClassNossoNumero()+"] não está preparada para a utilização do generator sequencial");
				}
				try {
					// The bank class computes nosso número from the receiving method within trx,
					// and the check digit is then computed from that number, so these two steps
					// must stay in this order. The sequential-generator readiness check just above
					// guards the first step.
					novoBoleto.setNossoNumero(bnn.calculaNossoNumero(metodoRecebimento, trx, usuario));
				}catch (Exception e) {
				e.printStackTrace();
					throw new GenericException("Não foi possível encontrar o Nosso Número:\n"+e.getMessage());
				}
				/**
				 * Fim do Calculo do nosso numero!
				 */
				
				/**
				 * Inicio do Digito do Verificador!
				 */
				try {
					novoBoleto.setDigitoVerificador(bdv.calculaDigitoVerificador(bdv.getDadosParaCalculoDigito(metodoRecebimento, novoBoleto.getNossoNumero(), null, null)));
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new GenericException("Não foi possível calcular o digito verificador:\n"+e1.getMessage());
				}
				/**
				 * Fim do Digito do Verificador!
				 */
			}

			//Insere o novo boleto
			trx.insert(novoBoleto, usuario);
			
			//Atualiza o codigo de barras, exceto quando o registro é feito por um gateway
			if(metodoRecebimento.getIdBoletoGateway() == null || Validate.eq(metodoRecebimento.get_utilizarConfigMetodoRecebimento(), 1)){
				// The barcode calculation receives only the boleto id and trx, which is why it
				// follows the insert and is stored with an update. Any failure is replaced by a
				// fixed hint about the bank number and the cedente setup.
				BoletoGeral bg = new BoletoGeral();
				try {
					String codigoBarras = bg.calcCodigoBarras(novoBoleto.getIdBoleto(), trx, usuario);
					novoBoleto.setCodigoBarras(codigoBarras);
				} catch (Exception e) {
					throw new GenericException("Ocorreu um erro ao gerar o código de barras. Verifique:\n\nNúmero do Banco (Instituições Bancárias)\nConfiguração do Cedente (Método de Recebimento)");
				}
				trx.update(novoBoleto, usuario);
			}
			
			
			if(isAgruparBoletoMesmoPagador){
				// Grouped instructions are built once, here, from the transactions that survived
				// the situation, age and value filters.
				instrucoesTransacoes.addAll(getInstrucoesBancariasAgrupadas(transacoesAgrupaveis, instrucoes, metodoRecebimento, considerarSomenteInstrucoesInformadas, usuario, trx));
			}
			
			//Salva as instruções geradas para as transações juntamente com as informadas
			for (BoletoInstrucaoBancaria instrucao : instrucoesTransacoes) {
				// Each instruction gets its own generated id and the new boleto's id just before
				// it is inserted.
				instrucao.setIdBoletoInstrucaoBancaria(getGen(instrucao, trx));
				instrucao.setIdBoleto(novoBoleto.getIdBoleto());
				instrucao.setDadosBasicos(usuario, true);
				trx.insert(instrucao, usuario);
			}
			
			//Salva o boleto x transação
			for (BoletoTransacao bt : boletoTransacoes) {
				bt.setDadosBasicos(usuario, true);
				bt.setIdBoletoTransacao(getGen(bt, trx));
				trx.insert(bt, usuario);
			}
			
			//Salva o registro do boleto
			if(metodoRecebimento.getIdBoletoGateway() != null){
				// Every method with a gateway, including one flagged to use the receiving-method
				// configuration, gets a registro row awaiting authorization, with zero fine,
				// interest, discounts and attempts.
				BoletoRegistro br = new BoletoRegistro();
				br.setNossoNumero(novoBoleto.getNossoNumero());
				br.setDigitoVerificador(novoBoleto.getDigitoVerificador());
				br.setIdBoletoRegistro(getGen(br, trx));
				br.setIdBoletoGateway(metodoRecebimento.getIdBoletoGateway());
				br.setIdBoleto(novoBoleto.getIdBoleto());
				br.setValor(novoBoleto.getValorBoleto());
				br.setMulta(0d);
				br.setJuros(0d);
				br.setDescontos(0d);
				br.setStatus(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO);
				br.setStatusApi(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.toString());
				br.setGerouContaPagarTarifa(0);
				br.setQuantidadeTentativas(0);
				trx.insert(br, usuario);
			}
			
			//Commita transação
			if(closeConnection)trx.commitTransaction();
			return novoBoleto;
		} catch (Exception e) {
			// Any failure rolls back trx, whether it was opened here or passed by the caller, and
			// is rethrown wrapped in GenericException.
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			if(closeConnection){
				try {
					trx.closeConnection();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new GenericException(e);
				}
			}
		}
	}
	
	/**
	 * Cancela os boletos
	 * @param boletos
	 * @param trxx
	 * @throws RemoteException 
	 * @throws GenericException
	 * @throws SQLException
	 */
	@Override
	public void cancelarBoletos(ArrayList<Boleto> boletos, Transaction trxx, Usuario usuario) throws RemoteException, GenericException, SQLException {
		
		// Returns silently when there is nothing to cancel or no user id. Only ABERTO boletos
		// become CANCELADO; the others in the list are skipped without error.
		if(Validate.isEmpty(boletos) || (usuario == null || usuario.getIdUsuario() == null)) return;
		
		//Abre transação
		boolean closeConnection = false;
		// Commit and close happen only when closeConnection marks the Transaction as opened here.
		if(trxx==null){
			trxx=DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			//Inicia a transação
			trxx.startTransaction();
			
			for (Boleto boleto : boletos) {
				if(!Boleto.ABERTO.equals(boleto.getStatus())){
					continue;
				}
				boleto.setStatus(Boleto.CANCELADO);
				boleto.setDadosBasicos(usuario, false);
				
				// For a gateway boleto, the registro is read by boleto and gateway. A registro
				// already RECEBIDO aborts the whole batch; otherwise it is marked
				// AGUARDANDO_CANCELAMENTO and handed to BoletoGatewayPool before this transaction
				// commits.
				if(boleto.get_idBoletoGateway() != null){
					BoletoRegistro br = new BoletoRegistro();
					br.setIdBoleto(boleto.getIdBoleto());
					br.setIdBoletoGateway(boleto.get_idBoletoGateway());
					
					br = super.findByPrimaryKey(br, trxx, usuario);
					if(br != null){
						if(BoletoRegistroStatus.RECEBIDO.equals(br.getStatus())){
							throw new GenericException("Não é possível cancelar este boleto por que o mesmo tem um registro de recebimento com o gateway de boletos");
						}
						br.setStatus(BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO);
						br.setDadosBasicos(usuario, false);
						trxx.update(br, usuario);
						
						BoletoGatewayPool.getInstance().addToCancelar(br);
					}
				}
				
				trxx.update(boleto, usuario);
			}
			if(closeConnection)trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection)trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	@Override
	public void cancelarBoletos(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException {
		// Always opens and commits its own Transaction around the transactional overload, so every
		// cancellation in the list succeeds or none does.
		if(Validate.isEmpty(boletos)) return;
		
		logger("deleteBoletoTransacao()-entrou");
		
		//Inicia a transação
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
	
			//Cancela os boletos
			cancelarBoletos(boletos, trx, usuario);
	
			//Transação executada com sucesso
			trx.commitTransaction();
			logger("deleteBoletoTransacao()-saiu");
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch(Exception e){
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

	/**
	 * Cancela os boletos abertos vinculados à transação passada como parâmetro
	 * @param transacao Transacao a qual os boletos tem vinculo
	 * @param trx Transaction a ser utilizada caso seja necessários
	 * @throws RemoteException 
	 * @throws GenericException
	 */
	@Override
	public void cancelarBoletosByTransacao(Transacao transacao, Transaction trx, Usuario usuario) throws RemoteException, GenericException {
		// Unlike cancelarBoletos, a missing transaction or user raises an error instead of
		// returning silently.
		if(transacao ==null || transacao.getIdTransacao()==null){
			throw new GenericException("Nenhuma transação informada.");
		}
		
		if(usuario == null || usuario.getIdUsuario() == null){
			throw new GenericException("Nenhum usuário informado.");
		}
		
		boolean closeConnection = false;
		if(trx==null){
			trx=DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
			
			// Only ABERTO boletos of the transaction are fetched; release-for-web flags are not
			// checked.
			ArrayList<Boleto> boletos = findBoletosAbertosPorTransacao(transacao, trx, usuario);
			cancelarBoletos(boletos, trx, usuario);

			//efetua commit somente se a transação foi aberta aqui
			if(closeConnection)trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} catch(Exception e){
			e.printStackTrace();
			try {trx.rollbackTransaction();} catch (SQLException e1) {e1.printStackTrace();}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection)trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	@Override
	public void cancelarBoletosByTransacao(Transacao transacao, Usuario usuario) throws RemoteException, GenericException {
		// A null transaction is ignored. The user is not validated here, and cancelarBoletos skips
		// the work when the user has no id.
		if(transacao == null) return;
		logger("cancelarBoletosByTransacao()-entrou");
		//Inicia a transação
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			
			ArrayList<Boleto> boletos = findBoletosAbertosPorTransacao(transacao, trx, usuario);
			cancelarBoletos(boletos, trx, usuario);

			//Transação executada com sucesso
			trx.commitTransaction();
			logger("cancelarBoletosByTransacao()-saiu");
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch(Exception e){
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
	
	@Override
	public Boleto findByNossoNumeroDV(String nosso_numero, String dv, MetodoRecebimento mr, String codigoBoleto, Date dataProcessamento, Date dataPagamento, Usuario usuario) throws RemoteException,GenericException {
		logger("findByNossoNumeroDV()-entrou");
		
		// Returns null when both nosso número and boleto code are missing.
		if((nosso_numero == null || nosso_numero == "") && (codigoBoleto == null || codigoBoleto == "") ){
			return null;
		}
		
		if(dataPagamento == null){
			dataPagamento = new java.sql.Date(System.currentTimeMillis());
		}
		QueryFactory qf = QueryFactory.getInstance();
		
		String query=Select.getSelect(new Boleto());		
	
		
		Integer idBoleto = null;
		try{
			// The boleto code becomes an id only when it parses as an integer; anything else
			// leaves idBoleto null, and the search falls back to nosso número and check digit.
			idBoleto = new Integer(codigoBoleto);
		}catch(Exception e){}
		
		// Matching by id is used only when a receiving method is given and it does not disable
		// code validation. Example: code '1234' with the flag unset searches b.id_boleto = 1234
		// and ignores nosso número and check digit.
		if(idBoleto != null && mr!=null && !Validate.eq(mr.getNaoValidarCodigoBoleto(), 1)){
			query+=" and b.id_boleto = "+idBoleto+" ";
		}else{
			// Single quotes are doubled before inlining, and an empty check digit adds no
			// condition, so an entry read without a check digit matches on nosso número alone.
			if(nosso_numero!=null && !nosso_numero.equals("")) query+=" and b.nosso_numero = '"+nosso_numero.replace("'", "''")+"' ";
			if(dv!=null && !dv.equals("")) query+=" and b.digito_verificador = '"+dv.replace("'", "''")+"' ";
		}
		
		// Cedente code and method id narrow the match further. These conditions, like the ones
		// above, start with 'and', so they rely on the base select from Select.getSelect ending in
		// a clause they can extend.
		if(mr!=null){
			if(mr.getCodigoCedente() != null){
				query+=" and mr.codigo_cedente = '"+mr.getCodigoCedente()+"' ";
			}
			
			if(mr.getIdMetodoRecebimento() != null){
				query+=" and mr.id_metodo_recebimento = '"+mr.getIdMetodoRecebimento()+"' ";
			}
		}
		
		ArrayList v=qf.newInstance(Boleto.class).select(query);
		logger("findByNossoNumeroDV()-saiu");
		// When several boletos match, the first row returned wins.
		if(v.size() > 0){
			return (Boleto) v.get(0);		
		}else {
			return null;
		}
	}
		
	@Override
	public int insertBoletos(Transaction trx, ArrayList<Boleto> boletos, Usuario usuario) throws GenericException, SQLException {
		if(Validate.isEmpty(boletos))
			return 0;
		
		int total = 0;
		
		// Returns the sum of the counts that each insert reports. Nothing is committed here; the
		// caller's Transaction owns the commit.
		for (Boleto boleto : boletos) {
			total+= trx.insert(boleto, usuario);
		}
		
		return total;
	}

	/**
	 * Insere todos os boletos do ArrayList passado por parâmetro
	 * @param boletos ArrayList<Boleto> os Boletos que deseja inserir
	 * @return int O total de boletos inserido na base
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public int insertBoletos(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException {
		logger("insertBoletos()-entrou");
		
		if(Validate.isEmpty(boletos))
			return 0;
		
		int total = 0;

		// Runs the batch in one Transaction, so a failing insert rolls back all the earlier ones.
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			
			total = insertBoletos(trx, boletos, usuario);
			
			trx.commitTransaction();
		}
		catch(Exception e1) {
			try {
				trx.rollbackTransaction();
				logger("insertBoletos() rollback");
			} catch (Exception e) {
				e.printStackTrace(SystemLogs.getPrintStream());
				logger("insertBoletos() erro rollback");
			}
			e1.printStackTrace(SystemLogs.getPrintStream());
			logger("insertBoletos()");
			throw new GenericException("Erro inserir novos boletos!\n"+e1.getMessage());
		}
		finally {
			try {
				trx.closeConnection();
			} catch (Exception e) {
				logger("insertBoletos() finalizando trx:"+e.getMessage());
			}
		}
		logger("insertBoletos()-saiu");
		return total;
	}
	
	@Override
	public ArrayList findBoletosAlunoByTransacao(Integer id, Usuario usuario) throws RemoteException,GenericException {
		if(id == null) throw new GenericException("Id da transação deve ser informado");
		
		QueryFactory qf = QueryFactory.getInstance();
		String query="select "+
				" b.data_emissao data_emissao, "+
				" b.data_vencimento data_vencimento, "+
				" b.status status, "+
				" b.id_transacao id_transacao, "+
				" lb.id_metodo_recebimento id_metodo_recebimento, "+
				" b.nosso_numero nosso_numero, "+
				" b.id_lote_boleto id_lote_boleto, "+
				" b.digito_verificar digito_verificar, "+
				" b.impresso impresso, "+
				" a.nome dono, "+
				" mr.nome metodo, "+
				" t.valor_original+t.valor_ajustes valor, "+
				" b.id_boleto id_boleto, "+
				" b.id_usuario_criacao id_usuario_criacao, "+
				" b.id_usuario_alteracao id_usuario_alteracao, "+
				" b.data_criacao data_criacao, "+
				" b.data_alteracao data_alteracao "+
				" from "+
				" tb_boletos b, "+
				" tb_transacoes t, "+
				" tb_aluno a, "+
				" tb_lote_boletos lb, "+
				" tb_metodo_recebimento mr "+
				" where "+
				" b.id_transacao=t.id_transacao "+
				" and a.id_aluno = t.id_aluno "+
				" and lb.id_lote_boleto=b.id_lote_boleto "+
				" and mr.id_metodo_recebimento=lb.id_metodo_recebimento "+
				
				" and b.id_transacao= "+id;
		
		ArrayList v=qf.newInstance(Boleto.class).select(query);
		return (ArrayList<Boleto>)v;
	}
	
	@Override
	public Boleto findBoletoAlunoByNossoNumero(String nossoNumero, Usuario usuario) throws RemoteException,GenericException {
		
		if (Validate.isNullOrEmpty(nossoNumero)) {
			return null;
		}
		
		Boleto b = new Boleto();
		// The nosso número is trimmed in SQL after its single quotes are doubled, and the limit of
		// 1 means only the first match is read.
		String where = " b.nosso_numero = TRIM('"+nossoNumero.replace("'", "''")+"') ";
		
		ArrayList<Boleto> boletos = super.findByOthersFields(b, usuario, where, "", 1);
		
		if(Validate.isEmpty(boletos)){
			return null;
		}else{
			return boletos.get(0);
		}
	}
	
	@Override
	public Boleto criarBoleto(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodo, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, Transaction trx, boolean isAgruparBoletosMesmoPagador) throws RemoteException, GenericException {
		// Wraps criarBoleto2 for a single transaction; it commits only a Transaction it opened
		// itself. A null result means the transaction did not qualify for a boleto.
		boolean closeConnection = false;
		if(trx==null){
			trx=DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trx.startTransaction();
            ArrayList<Transacao> aux = new ArrayList<Transacao>(0);
            aux.add(transacao);

            Boleto boleto = criarBoleto2(trx, aux, instrucoes, metodo, considerarSomenteInstrucoesInformadas, usuario,isAgruparBoletosMesmoPagador);
			//Commit Transaction
			if(closeConnection)trx.commitTransaction();
			return boleto;
			
		} catch (SQLException e) {
			e.printStackTrace();
			try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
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
                if(closeConnection)trx.closeConnection();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new GenericException(e);
            }
		}
	}
	
	@Override
	public Boleto criarBoleto(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodo, boolean considerarSomenteInstrucoesInformadas, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
		return criarBoleto(transacao, instrucoes, metodo, considerarSomenteInstrucoesInformadas, usuario, trx, false);
	}
	
	@Override
	public Boleto criarBoleto(Transacao transacao, ArrayList<InstrucaoBancaria> instrucoes, MetodoRecebimento metodo, boolean considerarSomenteInstrucoesInformadas, Usuario usuario) throws RemoteException, GenericException {
		
		return criarBoleto(transacao, instrucoes, metodo, considerarSomenteInstrucoesInformadas, usuario, null);
	}
	
	@Override
	public ArrayList<Boleto> criarBoletos(ArrayList<Transacao> transacoes, MetodoRecebimento metodoRecebimento, Usuario usuario, boolean isAgruparBoletosMesmoPagador, Transaction trx) throws RemoteException, GenericException {
		try {
				// Requires the caller's Transaction and a receiving method that is not INATIVO.
				// Each transaction gets its own boleto through criarBoleto2, and null entries
				// appear for transactions that did not qualify. Errors are rethrown carrying only
				// their message text.
				if (trx == null)
					throw new GenericException("Transacão nula");
				
				if ("INATIVO".equals(metodoRecebimento.getStatus()))
					throw new GenericException("Método Recebimento Inativo -- Contactar Instituição.");
				
				ArrayList<Boleto> boletos = new ArrayList<Boleto>(0);
				for (Transacao transacao : transacoes) {
					ArrayList<Transacao> aux = new ArrayList<Transacao>(0);
					aux.add(transacao);
					boletos.add(criarBoleto2(trx, aux, null, metodoRecebimento, false, usuario,isAgruparBoletosMesmoPagador));
				}
				return boletos;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException("Erro executando: "+e.getMessage());
		} 
	}
	
	@Override
	public ArrayList<Boleto> criarBoletos(ArrayList<Transacao> transacoes, MetodoRecebimento metodoRecebimento, Usuario usuario, boolean isAgruparBoletosMesmoPagador) throws RemoteException, GenericException {
		// Same loop in a Transaction of its own, so all boletos are committed together or all
		// rolled back. Rollback and close errors are swallowed.
		Transaction trx = DataModulo.newTransaction();
		try {
				trx.startTransaction();
				ArrayList<Boleto> boletos = new ArrayList<Boleto>(0);
				for (Transacao transacao : transacoes) {
					ArrayList<Transacao> aux = new ArrayList<Transacao>(0);
					aux.add(transacao);
					boletos.add(criarBoleto2(trx, aux, null, metodoRecebimento, false, usuario,isAgruparBoletosMesmoPagador));
				}
				trx.commitTransaction();
				return boletos;
		} catch (Exception e) {
			try {
				trx.rollbackTransaction();
			} catch (Exception e1) {}
			e.printStackTrace();
			throw new GenericException("Erro executando: "+e.getMessage());
		} finally {
			try {
				trx.closeConnection();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Monta instância da classe do banco para o calculo do digito verificador
	 * @param mr
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public BancoDigitoVerificador getInstanceBancoDigito(MetodoRecebimento mr) throws ClassNotFoundException, SecurityException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, InvocationTargetException {
		logger("getInstanceBancoDigito()-entrou");
		// Loads the class named in classDigitoVerificador and calls its public no-argument
		// constructor. A class that does not implement BancoDigitoVerificador fails with
		// ClassCastException, and a null name fails with NullPointerException from Class.forName.
		Class<?> cl = Class.forName(mr.classDigitoVerificador);
		BancoDigitoVerificador bdv = null;
		Constructor<?> constr = cl.getConstructor();
		bdv = (BancoDigitoVerificador)constr.newInstance();
		logger("getInstanceBancoDigito()-saiu");	
		return bdv;
	}
	
	/**
	 * Monta a instancia da classe do banco para o calculo do nosso número
	 * @param mr
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	
	public BancoNossoNumero getInstanceBancoNossoNumero(MetodoRecebimento mr) throws ClassNotFoundException, SecurityException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException, InvocationTargetException {
		logger("getInstanceBancoNossoNumero()-entrou");
		// Same reflection scheme for classNossoNumero; a new instance is created on each call.
		Class<?> cl = Class.forName(mr.classNossoNumero);
		BancoNossoNumero bnn = null;
		Constructor<?> constr = cl.getConstructor();
		bnn = (BancoNossoNumero)constr.newInstance();
		logger("getInstanceBancoNossoNumero()-saiu");	
		return bnn;
	}
	
	
	/**
	 * Monta a instancia da classe que gera o arquivo de remessa do mr
	 * @param mr
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	private AbstractArquivoRemessa getInstanceRemessa(MetodoRecebimento mr) throws RemoteException, GenericException {
		logger("getInstanceRemessa()-entrou");
		try {
			// Any reflection failure is wrapped in GenericException here, while the two public
			// factories above let their exceptions propagate.
			Class<?> cl = Class.forName(mr.classArquivoRemessa);
			AbstractArquivoRemessa rem = null;
			Constructor<?> constr = cl.getConstructor();
			rem = (AbstractArquivoRemessa)constr.newInstance();
			logger("getInstanceRemessa()-saiu");	
			return rem;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Cria um arraylist com todos os boletos do arquivo retorno passado
	 * @param file
	 * @param mr
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<Boleto> findBoletosByArquivoRetorno(RMIFile file, MetodoRecebimento mr, Usuario usuario) throws RemoteException,GenericException {
		// Reads every return entry, not only receipts.
		return findBoletosByArquivoRetorno(file, mr, false, usuario);
	}
	
	
	@Override
	public ArrayList<Boleto> findBoletosByArquivoRetorno(RMIFile file, MetodoRecebimento mr, boolean isSomenteEntradaRecebimentos, Usuario usuario) throws RemoteException,GenericException {

		logger("criarLoteBoletos()-entrou");
		ArrayList<Boleto> boletos = new ArrayList<Boleto>();
		BancoDigitoVerificador bdv = null;
		BancoNossoNumero bnn = null;
		Reader reader;

		try {
			// Both bank classes are required to read a return file, and an instantiation error
			// aborts before the file is opened.
			bdv = getInstanceBancoDigito(mr);
			bnn = getInstanceBancoNossoNumero(mr);
			reader = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger("criarLoteBoletos()");
			throw new GenericException("Erro criando instancias de BancoDigitoVerificar e BancoNossoNumero!"+e.getMessage());
		}

		try {
			// The first line is treated as the header and checked by the bank class; a file from
			// another bank or method is refused before any detail line is read.
			reader = file.getReader();
			BufferedReader buffer = new BufferedReader(reader);

			//o primeiro registro é o cabeçalho
			String header = buffer.readLine();

			//Valida se o arquivo retorno é do banco/método recebimento especificado
			if(!bnn.validaArquivoRetorno(header)){
				try {
					buffer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				throw new GenericException("O arquivo de retorno não corresponde ao banco/Método Recebimento especificado.");
			}



			// Separo os métodos para fazer a leitura do arquivo pois eles possuem diferenças quanto a forma de listar os dados
			if(header.length() == 240){ // CNAB 240
				// The format is chosen by header length alone: exactly 240 characters selects the
				// 240-column reader, and any other length selects the 400-column one. Example: a
				// header with one trailing space has 241 characters and goes to
				// leituraArquivoRetorno400.
				boletos = leituraArquivoRetorno240(buffer, header, mr, isSomenteEntradaRecebimentos, bdv, bnn,usuario);
			}else{ // CNAB 400
				boletos =  leituraArquivoRetorno400(buffer, header, mr, bdv, bnn, usuario, isSomenteEntradaRecebimentos);
			}

			// Each entry also gets the amount still due on its receipt date. The amount is 0 for
			// entries with no receipt date, and for not-found entries that have no id.
			for (Boleto boleto:boletos) {
				Double valorAtualizado = calculaValorAtualizadoBoleto(boleto, usuario);
				boleto.set_valor_atualizado(valorAtualizado);
			}
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return boletos;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reader.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			throw new GenericException(e);
		}
	}
	
	/**
	 * Cria um arraylist com todos os rateios do arquivo retorno passado
	 * @param file
	 * @param mr
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<BoletoRateioRetorno> findRateiosArquivoRetorno(RMIFile file, MetodoRecebimento mr, Usuario usuario) throws RemoteException,GenericException {
		
		logger("criarLoteBoletos()-entrou");
		ArrayList<BoletoRateioRetorno> rateios = new ArrayList<BoletoRateioRetorno>();
		BancoNossoNumero bnn = null;
		Reader reader;

		try {
			// Only the nosso-número class is needed: it validates the header and turns each detail
			// line into zero or more rateio entries.
			bnn = getInstanceBancoNossoNumero(mr);
			reader = null;
		} catch (Exception e) {
			e.printStackTrace();
			logger("criarLoteBoletos()");
			throw new GenericException("Erro criando instancias de BancoDigitoVerificar e BancoNossoNumero!"+e.getMessage());
		}

		try {
			reader = file.getReader();
			BufferedReader buffer = new BufferedReader(reader);

			//o primeiro registro é o cabeçalho
			String header = buffer.readLine();

			//Valida se o arquivo retorno é do banco/método recebimento especificado
			if(!bnn.validaArquivoRetorno(header)){
				try {
					buffer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				throw new GenericException("O arquivo de retorno não corresponde ao banco/Método Recebimento especificado.");
			}

			// Recupero o primeiro detalhe
			String linha = "";
			// Reading stops at end of input or at the first line starting with the same fixed
			// marker the 240 reader uses. Lines whose character at index 7 is '5' are skipped, and
			// a line shorter than 8 characters makes substring throw, which aborts the read.
			linha = buffer.readLine();  
				
			//iterando o arquivo
			while(linha != null && !linha.startsWith("10499999")){
				//desconsiderando sub-trailers
				if(linha.substring(7, 8).equals("5")){				
					linha = buffer.readLine();
					continue;
				}
				
				ArrayList<BoletoRateioRetorno> rateiosLinha = bnn.getRateioLinhaRetorno(linha);
				// The bank class may return null for a line without rateio, and such a line adds
				// nothing.
				if(rateiosLinha != null){
					rateios.addAll(rateiosLinha);
				}
				linha = buffer.readLine();  // recupera proxima linha
			}
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return rateios;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reader.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			throw new GenericException(e);
		}
	}
	
	@Override
	public Double calculaValorAtualizadoBoleto(Boleto boleto, Usuario usuario) throws GenericException, RemoteException {
		// Sums the amount due on the boleto's receipt date, as computed by TransacaoManager with
		// charges and discounts, over the linked transactions that are not PAGO. Returns 0 when
		// there are no links or no receipt date. The TransacaoBoleto rows are iterated as
		// Transacao because TransacaoBoleto is a subtype.
		ArrayList<TransacaoBoleto> transacoes = findTransacoesBoleto(boleto,null,usuario);
		Double valorAtualizado = 0d;
		if(transacoes != null && boleto.getDataRecebimento() != null){
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			for(Transacao transacao : transacoes){
				// Se a transação não estiver paga
				if(!Transacao.PAGO.equals(transacao.getSituacao())){
					Transacao t = tm.calculaEncargosEDescontos(transacao, null,null,null, boleto.getDataRecebimento(),usuario);
					valorAtualizado = FinanceiroUtil.soma(valorAtualizado,t.getValorAPagar(),2);
				}
			}
		}
		return valorAtualizado;
	}
	
	
	/**
	 * Leitura do arquivo retorno CNAB 400
	 * 
	 * @param buffer
	 * @param header
	 * @param mr
	 * @param bdv
	 * @param bnn
	 * @param usuario
	 * @return
	 * @throws RemoteException 
	 * @throws GenericException 
	 */
	public ArrayList<Boleto> leituraArquivoRetorno400(BufferedReader buffer, String header, MetodoRecebimento mr, BancoDigitoVerificador bdv, BancoNossoNumero bnn, Usuario usuario, boolean isSomenteEntradaRecebimentos) throws RemoteException, GenericException {
		
		ArrayList boletos = new ArrayList<Boleto>();
		
		String nossoNumero = null;
		String dv = null;
		String linha="";
		
		// Reads detail lines after the header until end of input or a line starting with '9'. The
		// processing date comes from the header and is stamped on every entry.
		try {
		//o primeiro registro é o cabeçalho
		@SuppressWarnings("unused")
		Date dataProcessamento = bnn.getDataProcessamentoBanco(header);
		
		//leitura do primeiro detalhe
	    linha = buffer.readLine();
	    
		//iterando o arquivo
		while(linha != null && !linha.startsWith("9")){
			// The check digit is read only when the digit class validates it on return and the
			// method does not disable that check; otherwise dv stays null and matching ignores it.
			nossoNumero = bnn.getNossoNumeroLinhaRetorno(linha);
			
			//verificação do dv
			dv = null;
			if(bdv.validarDVRetorno() && (mr.getNaoValidarDigitoVerificador()==null || mr.getNaoValidarDigitoVerificador()!=1)){
				dv = bdv.getDVLinhaRetorno(linha);
			}
			
			String motivoOcorrencia = bnn.getMotivoOcorrencia(linha);
			// In receipts-only mode, a line is skipped when its occurrence reason is present and
			// differs from RECEBIMENTO; a null reason still passes.
			if(isSomenteEntradaRecebimentos && motivoOcorrencia!=null && !motivoOcorrencia.equals(BancoNossoNumero.RECEBIMENTO)){
				linha = buffer.readLine();  // recupera proxima linha
				continue;
			}
			if(nossoNumero != null && !nossoNumero.trim().equals("")){
				String codigoBoleto = bnn.getCodigoControleCedente(linha);
				Boleto b = findByNossoNumeroDV(nossoNumero, dv, mr, codigoBoleto, dataProcessamento, bnn.getDataPagamento(linha),usuario);
				
				// A stored nosso número made only of zeros is replaced by the file's number and
				// check digit and saved immediately through update. Example: stored '0000000' has
				// length 7, and lpad of '0' to 7 gives '0000000', so the two match.
				if(b!=null && b.getNossoNumero() != null && StringUtil.lpad("0", b.getNossoNumero().length(), '0').equalsIgnoreCase(b.getNossoNumero())) {
					b.setNossoNumero(nossoNumero);
					b.setDigitoVerificador(dv);
					update(b,usuario);
				}
				
				if(b!=null){
					// A found boleto gets its payment date, settlement date, discounts, interest,
					// fine and paid value from this same line.
					b.setDataRecebimento(bnn.getDataPagamento(linha));
					b.setDataLiquidacao(bnn.getDataLiquidacao(linha));
					b.setValorDescontos(bnn.getValorDescontos(linha));
					b.setValorJuros(bnn.getValorJuros(linha));
					b.setValorMulta(bnn.getValorMulta(linha));
					b.setValorRecebido(bnn.getValorPago(linha));
					b.setDataProcessamentoBanco(dataProcessamento);
					b.setMotivoOcorrencia(motivoOcorrencia);
					boletos.add(b);
				}else{
					// An unmatched number becomes a NAO_ENCONTRADO entry carrying the file's
					// values, with the code as id when it parses as an integer, so callers can
					// list it.
					b = new Boleto();
					try {
						b.setIdBoleto(new Integer(codigoBoleto));
					} catch (Exception e) {}
					b.setStatus(Boleto.NAO_ENCONTRADO);
					b.setObservacaoRetorno("Bol. Não Encontrado");
					b.setNossoNumero(nossoNumero);
					b.setDigitoVerificador(dv);
					b.setDataRecebimento(bnn.getDataPagamento(linha));
					b.setDataLiquidacao(bnn.getDataLiquidacao(linha));
					b.setValorRecebido(bnn.getValorPago(linha));
					b.setDataProcessamentoBanco(dataProcessamento);
					b.setMotivoOcorrencia(motivoOcorrencia);
					b.setDataVencimento(null);
					b.setValorBoleto(bnn.getValorTitulo(linha));
					boletos.add(b);
				}
				logger(linha);
			}else{
				// A line without nosso número is kept only when it has an occurrence reason plus
				// at least one of: check digit, payment date, settlement date or title value.
				Boleto b = new Boleto();
				b.setStatus(Boleto.NAO_ENCONTRADO);
				b.setObservacaoRetorno("Bol. Não Encontrado");
				b.setNossoNumero(nossoNumero);
				b.setDigitoVerificador(dv);
				b.setDataRecebimento(bnn.getDataPagamento(linha));
				b.setDataLiquidacao(bnn.getDataLiquidacao(linha));
				b.setValorRecebido(bnn.getValorPago(linha));
				b.setDataVencimento(null);
				b.setValorBoleto(bnn.getValorTitulo(linha));
				b.setDataProcessamentoBanco(dataProcessamento);
				b.setMotivoOcorrencia(motivoOcorrencia);
				if(motivoOcorrencia != null && !motivoOcorrencia.equals("") && (dv != null || bnn.getDataPagamento(linha) != null || bnn.getDataLiquidacao(linha) != null 
						|| bnn.getValorTitulo(linha) != null )){
					boletos.add(b);
				}
				
				
			}
			linha = buffer.readLine();  // recupera proxima linha
		}
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		return boletos;
	}
	
	/**
	 * Leitura do arquivo retorno CNAB 240 (segmentos T e U)
	 * 
	 * @param buffer
	 * @param header
	 * @param mr
	 * @param isSomenteEntradaRecebimentos
	 * @param bdv
	 * @param bnn
	 * @param usuario
	 * @return
	 * @throws RemoteException 
	 * @throws GenericException 
	 */
	public ArrayList leituraArquivoRetorno240(BufferedReader buffer, String header, MetodoRecebimento mr, boolean isSomenteEntradaRecebimentos, BancoDigitoVerificador bdv, BancoNossoNumero bnn, Usuario usuario) throws RemoteException, GenericException {
		ArrayList boletos = new ArrayList<Boleto>();
		
		String nossoNumero = null;
		String dv = null;
		String linha="";
		
		Date dataProcessamento = null;
		// Reads after the header until end of input or a line starting with the fixed marker. Only
		// segment T lines start an entry, and the U line right after a T line supplies the payment
		// values.
		try {
		//o primeiro registro é o cabeçalho
		dataProcessamento = bnn.getDataProcessamentoBanco(header);
		
		//leitura do primeiro detalhe
	    linha = buffer.readLine();
	    
		//iterando o arquivo
		while (linha != null && !linha.startsWith("10499999")) {
			//desconsiderando sub-trailers
			if(linha.substring(7, 8).equals("5")){				
				linha = buffer.readLine();
				continue;
			}
			
			// The segment letter is the character at index 13. Lines of other segments that reach
			// this point are passed over by the readLine at the end of the loop.
			if("T".equals(linha.substring(13, 14))){
				
				String motivoOcorrencia = bnn.getMotivoOcorrencia(linha);
				// Unlike the 400 reader, the receipts-only filter tests whether the reason
				// contains RECEBIMENTO, so a reason made of several codes that includes it passes.
				if(isSomenteEntradaRecebimentos && motivoOcorrencia!=null && !motivoOcorrencia.contains(BancoNossoNumero.RECEBIMENTO)){
					linha = buffer.readLine();  // recupera proxima linha
					continue;
				}
				nossoNumero = bnn.getNossoNumeroLinhaRetorno(linha);
				//verificação do dv
				dv = null;
				if(bdv.validarDVRetorno() && (mr.getNaoValidarDigitoVerificador()==null || mr.getNaoValidarDigitoVerificador()!=1)){
					dv = bdv.getDVLinhaRetorno(linha);
				}
				
				if(nossoNumero != null && !nossoNumero.trim().equals("")){
					String codigoBoleto = bnn.getCodigoControleCedente(linha);
					Boleto b = findByNossoNumeroDV(nossoNumero, dv, mr, codigoBoleto, dataProcessamento, bnn.getDataPagamento(linha),usuario);
					
					// linhaT keeps the T line because the title value of a not-found entry is read
					// from it after linha has moved on to the U line.
					String linhaT = linha;
					
					// os valores do pagamento ficam na linha seguinte (segmento U)
					linha = buffer.readLine();
					
					if(b != null){
						b.setDataRecebimento(bnn.getDataPagamento(linha));
						b.setDataLiquidacao(bnn.getDataLiquidacao(linha));
						b.setValorDescontos(bnn.getValorDescontos(linha));
						b.setValorJuros(bnn.getValorJuros(linha));
						b.setValorMulta(bnn.getValorMulta(linha));
						b.setValorRecebido(bnn.getValorPago(linha));
						b.setDataProcessamentoBanco(dataProcessamento);
						b.setMotivoOcorrencia(motivoOcorrencia);
					
						// In receipts-only mode, a found boleto whose paid value is not above zero
						// is dropped. The readLine before continue does what the read at the end
						// of the loop would do, moving past the U line.
						if(isSomenteEntradaRecebimentos && !(b.getValorRecebido() > 0)){
							linha = buffer.readLine();
							continue;
						}
						boletos.add(b);
					
					}else{
						// A not-found entry takes its payment data from the U line but its title
						// value from the T line kept in linhaT.
						b = new Boleto();
						try {
							b.setIdBoleto(new Integer(codigoBoleto));
						} catch (Exception e) {}
						b.setStatus(Boleto.NAO_ENCONTRADO);
						b.setObservacaoRetorno("Bol. Não Encontrado");
						b.setNossoNumero(nossoNumero);
						b.setDigitoVerificador(dv);
						b.setDataRecebimento(bnn.getDataPagamento(linha));
						b.setDataLiquidacao(bnn.getDataLiquidacao(linha));
						b.setValorRecebido(bnn.getValorPago(linha));
						b.setDataProcessamentoBanco(dataProcessamento);
						b.setMotivoOcorrencia(motivoOcorrencia);
						b.setDataVencimento(null);
						b.setValorBoleto(bnn.getValorTitulo(linhaT));
						
						boletos.add(b);
					}
					logger(linha);
				}else{
					// With no nosso número, the U line is not read ahead. The entry is filled from
					// the T line and kept only if it has an occurrence reason.
					Boleto b = new Boleto();
					b.setStatus(Boleto.NAO_ENCONTRADO);
					b.setObservacaoRetorno("Bol. Não Encontrado");
					b.setNossoNumero(nossoNumero);
					b.setDigitoVerificador(dv);
					b.setDataRecebimento(bnn.getDataPagamento(linha));
					b.setDataLiquidacao(bnn.getDataLiquidacao(linha));
					b.setValorRecebido(bnn.getValorPago(linha));
					b.setDataVencimento(null);
					b.setValorBoleto(bnn.getValorTitulo(linha));
					b.setDataProcessamentoBanco(dataProcessamento);
					b.setMotivoOcorrencia(motivoOcorrencia);
					if(motivoOcorrencia != null && !motivoOcorrencia.equals("")){
						boletos.add(b);
					}
				}
			}
	
			linha = buffer.readLine();  // recupera proxima linha
		}
		}catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		
		return boletos;
	}
	
	@Override
	public ArrayList<BoletoRemessa> findBoletosRemessa(BoletoRemessa br, Date dataInicio, Date dataFim, Date dataEmissaoInicio, Date dataEmissaoFim, boolean naoContemRemessa, boolean contemRateio, Integer limit, Usuario usuario) throws RemoteException, GenericException {
		return findBoletosRemessa(br, dataInicio, dataFim, dataEmissaoInicio, dataEmissaoFim, naoContemRemessa, contemRateio, limit, usuario, false, false, false, false);
	}
	
	@Override
	public ArrayList<BoletoRemessa> findBoletosRemessa(BoletoRemessa br, Date dataInicio, Date dataFim, Date dataEmissaoInicio, Date dataEmissaoFim, boolean naoContemRemessa, boolean contemRateio, Integer limit, Usuario usuario, boolean isSomenteComCPFCNPJ, boolean isSomenteComEndereco, boolean isRemessaAlteracao) throws RemoteException, GenericException {
		return findBoletosRemessa(br, dataInicio, dataFim, dataEmissaoInicio, dataEmissaoFim, naoContemRemessa, contemRateio, limit, usuario, isSomenteComCPFCNPJ, isSomenteComEndereco, isRemessaAlteracao, false);
	}
	
	@Override
	public ArrayList<BoletoRemessa> findBoletosRemessa(BoletoRemessa br, Date dataInicio, Date dataFim, Date dataEmissaoInicio, Date dataEmissaoFim, boolean naoContemRemessa, boolean contemRateio, Integer limit, Usuario usuario, boolean isSomenteComCPFCNPJ, boolean isSomenteComEndereco, boolean isRemessaAlteracao, boolean isSomenteSemBoletoArquivo) throws RemoteException, GenericException {
		// Turns the filter object and flags into BoletoGeral parameters, adding a key only when
		// its filter is set, then runs the query BoletoGeral builds. Dates are formatted with
		// Util.dateFormat, and flags are passed as 1.
		BoletoGeral bg = new BoletoGeral();
		
		Map<String,Object> par = new WeakHashMap<String, Object>(0);
		if(br.getIdMetodoRecebimento()!=null){
			par.put(BoletoGeral.P_ID_METODO_RECEBIMENTO, br.getIdMetodoRecebimento().toString());
		}
		
		if(br.getIdPagador()!=null){
			par.put(BoletoGeral.P_ID_PAGADOR, br.getIdPagador().toString());
		}
		
		if(dataInicio!=null){
			par.put(BoletoGeral.P_DATA_INICIO, Util.dateFormat.format(dataInicio));
		}
		
		if(dataFim!=null){
			par.put(BoletoGeral.P_DATA_FIM, Util.dateFormat.format(dataFim));
		}
		
		if(dataEmissaoInicio!=null){
			par.put(BoletoGeral.P_DATA_EMISSAO_INICIO, Util.dateFormat.format(dataEmissaoInicio));
		}
		
		if(dataEmissaoFim!=null){
			par.put(BoletoGeral.P_DATA_EMISSAO_FIM, Util.dateFormat.format(dataEmissaoFim));
		}
		
		if(br.getNome() != null && !br.getNome().equals("")){
			par.put(BoletoGeral.P_NOME_PAGADOR, br.getNome());
		}
		
		if(naoContemRemessa){
			par.put(BoletoGeral.P_NAO_CONTEM_REMESSA, 1);
		}
		
		if(contemRateio){
			par.put(BoletoGeral.P_CONTEM_RATEIO, 1);
		}
		
		if(isSomenteComCPFCNPJ){
			par.put(BoletoGeral.P_SOMENTE_COM_CPFCNPJ, 1);
		}
		
		if(isSomenteComEndereco){
			par.put(BoletoGeral.P_SOMENTE_COM_ENDERECO, 1);
		}
		
		if(isRemessaAlteracao){
			par.put(BoletoGeral.P_SOMENTE_REMESSA_ALTERACAO, 1);
		}
		
		if(isSomenteSemBoletoArquivo){
			par.put(BoletoGeral.P_SOMENTE_SEM_BOLETO_ARQUIVO, 1);
		}
		
		bg.getParameters(par);
		String query = bg.getQuery();
		// The limit is appended to the built query as a SQL LIMIT clause.
		if(limit!=null){
			query += " limit "+limit;
		}
		return QueryFactory.getInstance().newInstance(BoletoRemessa.class).select(query);
	}
	
	@Override
	public Remessa findConfigRemessa(MetodoRecebimento mr, Usuario usuario) throws GenericException, RemoteException {
		try {
			// The remittance class named by the receiving method builds its own remittance
			// configuration.
			AbstractArquivoRemessa rem = getInstanceRemessa(mr);
			return rem.gerarConfigRemessa(mr,usuario);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 *  Retorna uma lista de pagadores com seus boletos
	 */
	@Override
	public ArrayList findBoletos(String nome, Date dataInicio, Date dataFim, Usuario usuario) throws GenericException, RemoteException {
		String whereData ="";
		// Due-date bounds are optional and inclusive. The org comes from the user, so a user
		// without an org produces an 'id_org = null' condition, which matches no row in SQL.
		if(dataInicio != null || dataFim != null){
			if(dataInicio != null)
				whereData += " and tr.data_vencimento >= '"+ Util.dateFormat.format(dataInicio)+"' ";
			if(dataFim != null)
				whereData += " and tr.data_vencimento <= '"+ Util.dateFormat.format(dataFim)+"' ";
		}
		
		String sql = "";
		// Groups the unpaid ACTIVE transactions of income plan accounts by payer, counting
		// transactions and linked boletos and summing their values; the audit columns are returned
		// as nulls.
		sql += " select "+
				"p.id_pagador idPagador, "+
				"p.nome nome, "+
				"p.tipo tipoPagador, "+
				"count(tr.id_transacao) nrParcelas, "+
				"count(b.id_boleto) possuiBoleto, " + 
				"pc.descricao descPlanoConta, "+
				"pc.codigo codigoPlanoConta,sum(tr.valor) valor, " +
				
				"null id_usuario_criacao,  " +
				"null id_usuario_alteracao,  " +
				"null data_criacao,  " +
				"null data_alteracao,  " +
				"null id_org "+
				"from  "+
				"tb_pagador p  inner join tb_transacao tr on ("+
				"tr.situacao <> '"+Transacao.PAGO+"'"+
				" and tr.status = '"+Transacao.ATIVO+"'"+
				" and tr.id_pagador = p.id_pagador"+
				" and tr.tipo_pagador = p.tipo "+
				whereData+
				" and tr.id_org = "+usuario.getId_org()+
				")  inner join tb_plano_conta pc on (pc.id_plano_conta = tr.id_plano_conta and pc.operacao = '"+PlanoConta.SOMA+"')  "+
				"left join tb_boleto b on (b.id_transacao = tr.id_transacao)  "+
				"group by  "+
				"p.id_pagador ";
		
		return QueryFactory.getInstance().newInstance(BoletoFinanceiro.class).select(sql);
	}
	
	/**
	 * Busca o boleto pelo código de barras
	 * @param codigoBarras
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public Boleto findByCodigoBarras(String codigoBarras, Usuario usuario) throws RemoteException, GenericException {
		logger("findByCodigoBarras()-entrou");
		
		// Returns null for an empty code, for no match, and for any lookup error, which is printed
		// rather than thrown.
		if(Validate.isNullOrEmpty(codigoBarras)){
			return null;
		}
		
		Boleto b = new Boleto();
		b.setCodigoBarras(codigoBarras);
		try {
			ArrayList v = findByOthersFields(b, usuario, null, null, 1);
			logger("findByCodigoBarras()-saiu");
			if(v.size() > 0 && v.size() == 1){
				return (Boleto) v.get(0);		
			}else {
				return null;
			}
		} catch (GenericException e) {
			e.printStackTrace();
			return null;
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public Boleto abrirBoleto(Boleto boleto, Usuario usuario) throws RemoteException, GenericException {
		// Uses a Transaction of its own.
		return abrirBoleto(boleto, usuario, null);
	}
	
	/**
	 * Método que reabre o boleto, cancelando os demais boletos abertos das transações vinculadas
	 * @param boleto
	 * @param usuario
	 * @param trxx
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public Boleto abrirBoleto(Boleto boleto, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		
		//Abre transação
		boolean closeConnection = false;
		if(trxx==null){
			trxx=DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			//Inicia a transação
			trxx.startTransaction();
			
			// Returns null for a missing id; the finally block still closes a Transaction opened
			// above.
			if(boleto == null || boleto.getIdBoleto() == null){
				return null;
			}
			
			//Recupera objeto do banco
			boleto = super.findByOnlyPrimaryKey(boleto, trxx, usuario);
			
			//Caso o boleto ja esteja aberto
			if(Boleto.ABERTO.equals(boleto.getStatus())){
				//Commita transação
				if(closeConnection)trxx.commitTransaction();
				return boleto;
			}
			
			// To reopen the boleto, every other ABERTO boleto of each linked transaction is
			// cancelled first, so this boleto is left as the open one of those transactions. This
			// boleto is not ABERTO at that point, so the cancellation does not touch it.
			BoletoTransacao bt = new BoletoTransacao();
			bt.setIdBoleto(boleto.getIdBoleto());
			ArrayList<BoletoTransacao> bts = findByOthersFields(bt, trxx, usuario);
			for (BoletoTransacao bt2 : bts) {
				Transacao t = new Transacao();
				t.setIdTransacao(bt2.getIdTransacao());
				//Recupero os boletos da transação
				ArrayList<Boleto> boletos = findBoletosAbertosPorTransacao(t, trxx, usuario);
				//Cancelo os boletos da transação
				cancelarBoletos(boletos, trxx, usuario);
			}
			
			//Dados do boleto original
			boleto.setStatus(Boleto.ABERTO);
			boleto.setDadosBasicos(usuario, false);
			trxx.update(boleto, usuario);
			
			//Recarrega os dados
			boleto = super.findByOnlyPrimaryKey(boleto, trxx, usuario);
			
			//Commita transação
			if(closeConnection)trxx.commitTransaction();
			
			return boleto;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection)trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	
	@Override
	public Boleto alterarStatusBoletoRecebido(Boleto boleto, Usuario usuario) throws RemoteException, GenericException {
		// Returns null for a missing id, and returns the boleto unchanged when the passed object
		// already says RECEBIDO. Otherwise the stored boleto must have at least one ACTIVE receipt
		// recorded against it.
		if(boleto==null || boleto.getIdBoleto()==null){
			return null;
		}
		if(Boleto.RECEBIDO.equals(boleto.getStatus())){
			return boleto;
		}
		boleto = super.findByOnlyPrimaryKey(boleto, usuario);
		
		TransacaoRecebimento tr = new TransacaoRecebimento();
		tr.setIdBoletoRecebimento(boleto.getIdBoleto());
		tr.setStatus("ATIVO");
		ArrayList<TransacaoRecebimento> trs = findByOthersFields(tr, usuario);
		if(!(trs.size() > 0)){
			throw new GenericException("Não é possivel alterar o status deste boleto para RECEBIDO, pois não possui recebimentos associados");
		}
		
		boleto.setStatus(Boleto.RECEBIDO);
		boleto.setDadosBasicos(usuario, false);
		boleto = super.update(boleto, usuario);
		
		return boleto;
	}
	
	
	/**
	 * @param idBoleto
	 * @param usuario 
	 * @return ArrayList<BoletoInstrucaoBancaria> 
	 */
	
	@Override
	public ArrayList<BoletoInstrucaoBancaria> findBoletoInstrucaoBancariaParaImpressao(Integer idBoleto, Usuario usuario) throws RemoteException,GenericException {
		// Produces a boleto's printable instruction lines. Plain lines pass through, discount and
		// charge lines are recomputed per transaction, curso and turma tags are filled, and
		// charges of several transactions are summed per charge. Discounts sharing a limit day are
		// merged, the date, value and amount-due tags are replaced, and lines with identical text
		// are removed. The org configuration comes from the user, or from the boleto when the user
		// has none.
		ArrayList<BoletoInstrucaoBancaria> retorno = new ArrayList<BoletoInstrucaoBancaria>(0);
		
		Map<Integer,BoletoInstrucaoBancaria> hmDescontos = new WeakHashMap<Integer,BoletoInstrucaoBancaria>();
		Map<Integer,BoletoInstrucaoBancaria> hmAcrescimo = new WeakHashMap<Integer,BoletoInstrucaoBancaria>();
		
		BoletoInstrucaoBancaria bib = new BoletoInstrucaoBancaria();
		bib.setIdBoleto(idBoleto);
		// Stored instructions are read in _ordem order, which the output keeps for plain lines.
		ArrayList<BoletoInstrucaoBancaria> instrucoes = findByOthersFields(bib, usuario, null, "_ordem", null);
		
		//Instrução bancária com Curso e Turma
		String curso = null;
		String turma = null;
		
		Boleto b = new Boleto();
		b.setIdBoleto(idBoleto);
		b = findByOnlyPrimaryKey(b, usuario);
		
		ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
		if(usuario!=null && usuario.getId_org() != null){
			cf.setId_org(usuario.getId_org());
		}else if(b!=null && b.getId_org() != null){
			cf.setId_org(b.getId_org());
		}
		cf = findByCache(cf, usuario);
		// Accumulates, across all transactions, the negated value of convênio items kept after due
		// and not deducted from the original; it is subtracted from the amount-due discount at the
		// end.
		Double valorConvenioNaoPerdeAposVencimento = 0d;
		
		if(b!=null){
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			ArrayList<TransacaoBoleto> transacoes = findTransacoesBoleto(b,null,usuario);
			Date diaProximo = null;
			boolean contemConvenio = false;
			//Encargos de cada transação, para unificar quando o boleto tiver mais de uma
			ArrayList<BoletoInstrucaoBancaria> encargosDuplicados = new ArrayList<BoletoInstrucaoBancaria>();
			
			for (Transacao transacao : transacoes) {
				
				// The discount and charge maps are per transaction and keyed by discount or charge
				// id, so an id repeated among one transaction's instructions keeps only its last
				// line.
				hmDescontos.clear();
				hmAcrescimo.clear();
				// The next business day after the first transaction's due date is computed once
				// and used for the charges of every transaction.
				if(diaProximo == null){
					diaProximo = TransacaoManagerImpl.getProximoDiaUtilFeriado(transacao.getDataVencimento(), tm,usuario);
				}
				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoItem> itens = findByOthersFields(ti, usuario);
				
				
				Double valorConvenio = 0d;
				Date dataLimiteConvenio = null;
				for (TransacaoItem item : itens) {
					
					if(item.getIdConvenio()!=null && (item.get_perdeAposVencimento()!=null && item.get_perdeAposVencimento()==1 )){
						// Convênio items lost after due add their negated value to valorConvenio,
						// so a -50 item adds 50. contemConvenio stays true once any transaction
						// has had such an item.
						valorConvenio = FinanceiroUtil.soma(valorConvenio, FinanceiroUtil.multiplica(item.getValor(), -1d, 2), 2);
						contemConvenio = true;
						//Mantém a maior data de validade entre os convênios
						if(dataLimiteConvenio==null || item.getDataValidadeConvenio()==null){
							dataLimiteConvenio = item.getDataValidadeConvenio();
						}else if(DateUtil.compareOnlyDates(item.getDataValidadeConvenio(),dataLimiteConvenio) > 0){
							dataLimiteConvenio = item.getDataValidadeConvenio();
						}
					}else if(item.getIdConvenio()!=null && (item.get_perdeAposVencimento()!=null && item.get_perdeAposVencimento()==0 && !Validate.eq(item.get_deduzirValorOriginal(), 1))){
						valorConvenioNaoPerdeAposVencimento = FinanceiroUtil.soma(valorConvenioNaoPerdeAposVencimento,FinanceiroUtil.multiplica(item.getValor(), -1d, 2), 2);
					}
				}
				// Only this transaction's instructions are handled in this pass; the others wait
				// for their own transaction.
				for (BoletoInstrucaoBancaria boletoInstrucaoBancaria : instrucoes) {
					if(!boletoInstrucaoBancaria.getIdTransacao().equals(transacao.getIdTransacao())){
						continue;
					}
					//Classifico as instruções que precisam ser levadas em conta
					if((boletoInstrucaoBancaria.getIdTransacao().equals(transacao.getIdTransacao()) && boletoInstrucaoBancaria.getIdEncargoOuDesconto()!=null && boletoInstrucaoBancaria.getAssociadoA()!=null) && (boletoInstrucaoBancaria.getDescricao().contains(BoletoInstrucaoBancaria.TAG_VALOR) || boletoInstrucaoBancaria.getDescricao().contains(BoletoInstrucaoBancaria.TAG_VALOR_A_PAGAR) ||  boletoInstrucaoBancaria.getDescricao().contains(BoletoInstrucaoBancaria.TAG_DATA))){
						
						// Lines tied to a discount or charge and containing a value, amount-due or
						// date tag are recomputed: discounts go to hmDescontos unless suppressed
						// below, and anything else goes to hmAcrescimo. Charge lines with an
						// _ordem also go to hmAcrescimo without tags, and all other lines are
						// output as they are.
						if(boletoInstrucaoBancaria.getAssociadoA().equals(BoletoInstrucaoBancaria.DESCONTO)){
							
							//Filtro para descontos condicionados
							Date dataConv = transacao.getDataVencimento();
							Date dataDesc = transacao.getDataVencimento();
							if(dataLimiteConvenio!=null){
								dataConv = dataLimiteConvenio;
							}
							if(boletoInstrucaoBancaria.getDataLimiteDesconto()!=null){
								dataDesc = boletoInstrucaoBancaria.getDataLimiteDesconto();
							}
							
							// A discount flagged to apply on convênio loss is skipped when
							// valorConvenio is positive and the convênio limit date, or else the
							// due date, is on or after the discount's limit date.
							if(boletoInstrucaoBancaria.get_aplicarDescontoSobPerdaConvenio()!=null && 
								boletoInstrucaoBancaria.get_aplicarDescontoSobPerdaConvenio()==1){
								if(valorConvenio > 0 && dataConv!=null && DateUtil.compareOnlyDates(dataConv, dataDesc)>=0){
									continue;
								}
							}
							hmDescontos.put(boletoInstrucaoBancaria.getIdEncargoOuDesconto(), boletoInstrucaoBancaria);	
						}else{
							hmAcrescimo.put(boletoInstrucaoBancaria.getIdEncargoOuDesconto(), boletoInstrucaoBancaria);
						}
					}else if((boletoInstrucaoBancaria.getIdTransacao().equals(transacao.getIdTransacao()) && BoletoInstrucaoBancaria.ENCARGO.equals(boletoInstrucaoBancaria.getAssociadoA()))
							&& boletoInstrucaoBancaria.get_ordem() != null){
						hmAcrescimo.put(boletoInstrucaoBancaria.getIdEncargoOuDesconto(), boletoInstrucaoBancaria);
					}else{
						//Demais instruções
						retorno.add(boletoInstrucaoBancaria);
					}
					
					//Substitui as marcações de curso e turma
					if((boletoInstrucaoBancaria.getIdTransacao().equals(transacao.getIdTransacao())) && (boletoInstrucaoBancaria.getDescricao().contains(BoletoInstrucaoBancaria.TAG_CURSO))){
						
						// Curso and turma are looked up once, from the first transaction that
						// needs them, and reused for the rest.
						if(curso == null){
							curso = getCurso(transacao.getIdReferencia(),transacao.getTipoReferencia());
						}
						
						boletoInstrucaoBancaria.setDescricao(boletoInstrucaoBancaria.getDescricao().replaceAll(BoletoInstrucaoBancaria.TAG_CURSO, curso));
					}
					
					if(boletoInstrucaoBancaria.getDescricao().contains(BoletoInstrucaoBancaria.TAG_TURMA)){ 
						if(turma == null){
							turma = getTurma(transacao.getIdReferencia(),transacao.getTipoReferencia());
						}
						
						boletoInstrucaoBancaria.setDescricao(boletoInstrucaoBancaria.getDescricao().replaceAll(BoletoInstrucaoBancaria.TAG_TURMA, turma));
					}    
				}
				
				//Adiciono APENAS o desconto e o juros configurado nas transações	
				TransacaoDesconto td = new TransacaoDesconto();
				td.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoDesconto> arrTd = findByOthersFields(td, usuario);
				
				Set<Integer> sDescontos = hmDescontos.keySet();
				for (Integer idDesconto : sDescontos) {
					// Each kept discount becomes a new line whose value is the sum of
					// calculaDesconto over the transaction discounts with that id. It is dated by
					// the discount's limit date, or else by the boleto's due date.
					BoletoInstrucaoBancaria bib2 = new BoletoInstrucaoBancaria();
					bib2.setIdBoleto(idBoleto);
					bib2.setIdTransacao(transacao.getIdTransacao());
					bib2.setValor(0d);
					bib2.setDescricao(hmDescontos.get(idDesconto).getDescricao());
					bib2.set_aplicarDescontoSobPerdaConvenio(hmDescontos.get(idDesconto).get_aplicarDescontoSobPerdaConvenio());
					bib2.setAssociadoA(BoletoInstrucaoBancaria.DESCONTO);
				
					for (TransacaoDesconto transacaoDesconto : arrTd) {
						if(!idDesconto.equals(transacaoDesconto.getIdDesconto())){
							continue;
						}
						
						Date dataLimiteDesconto = transacaoDesconto.getDataLimiteDesconto();
						if(dataLimiteDesconto==null){
							dataLimiteDesconto = b.getDataVencimento();
						}
						bib2.setDataLimiteDesconto(dataLimiteDesconto);
						
						//Filtro para descontos condicionados
						Date dataConv = transacao.getDataVencimento();
						if(dataLimiteConvenio!=null){
							dataConv = dataLimiteConvenio;
						}
						
						if(bib2.get_aplicarDescontoSobPerdaConvenio()!=null && 
								bib2.get_aplicarDescontoSobPerdaConvenio()==1){
							// With the convênio-loss flag, a discount whose limit date is not
							// after the convênio date (or due date) contributes nothing to the
							// line.
							if(contemConvenio && dataConv!=null && DateUtil.compareOnlyDates(dataConv, dataLimiteDesconto)>=0){
								bib.setValor(0d);
								continue;
							}
						}
						
						Double valor = TransacaoManagerImpl.calculaDesconto(transacaoDesconto, transacao.getDataVencimento(),dataLimiteDesconto,usuario);
						
						bib2.setValor(bib2.getValor()+valor);
					}	
					if(bib2.getDataLimiteDesconto()==null){
						bib2.setDataLimiteDesconto(b.getDataVencimento());
					}
					retorno.add(bib2);
				}
				
				
				//Acréscimos
				Set<Integer> sAcrescimos = hmAcrescimo.keySet();
				
				//Acréscimos com ordem definida, que podem ser unificados com outra instrução
				Map<Integer,BoletoInstrucaoBancaria> hmAcrescimoOrdem = new WeakHashMap<Integer,BoletoInstrucaoBancaria>();
				
				
				TransacaoEncargo te = new TransacaoEncargo();
				te.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoEncargo> arrTe = findByOthersFields(te, usuario);
				for (Integer idAcrescimo : sAcrescimos) {
					// Charge lines reuse the stored instruction object, so its tags are replaced
					// in place. Each matching charge is computed on the transaction value plus
					// valorConvenio, for payment on the day after the business day derived from
					// diaProximo.
					BoletoInstrucaoBancaria bib2 = hmAcrescimo.get(idAcrescimo);
					bib2.setIdBoleto(idBoleto);
					bib2.setIdTransacao(transacao.getIdTransacao());
					bib2.setValor(0d);
					bib2.setAssociadoA(BoletoInstrucaoBancaria.ENCARGO);
					for (TransacaoEncargo transacaoEncargo : arrTe) {
						if(!idAcrescimo.equals(transacaoEncargo.getIdEncargo())){
							continue;
						}
						
						Date dataVectoUtil = TransacaoManagerImpl.getProximoDiaUtilFeriado(diaProximo, ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class),usuario);
						Double valor = TransacaoManagerImpl.calculaEncargo(transacao.getValor()+valorConvenio, transacaoEncargo, dataVectoUtil, DateUtil.getSQLDate(DateUtil.adicionaDias(dataVectoUtil, 1)), cf,usuario);
						if(valor==null)valor = 0d;
						bib2.setValor(bib2.getValor()+valor);
						bib2.setDataLimiteDesconto(b.getDataVencimento());
					}
											
                    // A copy is taken before the tags are replaced so that, with several
                    // transactions, the per-charge sum below can fill the tags again with the
                    // total.
                    encargosDuplicados.add(bib2.cloneInstrucao());
					
					if(bib2.getDataLimiteDesconto()==null){
						bib2.setDataLimiteDesconto(b.getDataVencimento());
					}
					
					bib2.setDescricao(bib2.getDescricao()
										.replaceAll(BoletoInstrucaoBancaria.TAG_DATA,new SimpleDateFormat("dd/MM/yyyy").format(bib2.getDataLimiteDesconto()))
										.replaceAll(BoletoInstrucaoBancaria.TAG_VALOR,StringUtil.formataValorMonetario(bib2.getValor()))
										);
					
					// Lines without _ordem are output now; ordered lines wait in hmAcrescimoOrdem
					// to be merged.
					if(bib2.get_ordem()==null){
						retorno.add(bib2);
					}else{
						hmAcrescimoOrdem.put(bib2.get_ordem(), bib2);
					}
				}
				
				//Unifica as instruções de acréscimo conforme a ordem configurada
				sAcrescimos = hmAcrescimoOrdem.keySet();
				// A line whose _unificaOrdem names another ordered line of this transaction has
				// its text appended to that line, with newlines removed, and is not output on its
				// own. If the named line is missing, the line is output alone.
				for (Integer ordem : sAcrescimos) {
					BoletoInstrucaoBancaria bib3 = hmAcrescimoOrdem.get(ordem);
					if(bib3.get_unificaOrdem() == null ){
						retorno.add(bib3);
					}else{
						BoletoInstrucaoBancaria bibU = hmAcrescimoOrdem.get(bib3.get_unificaOrdem());
						if(bibU==null){
							retorno.add(bib3);
						}else{
							String instrucaoUnificada = bibU.getDescricao()+" "+bib3.getDescricao();
							instrucaoUnificada = instrucaoUnificada.replaceAll("\\n", "");
							bibU.setDescricao(instrucaoUnificada);
						}
					}
				}
			}
			
            //Somo os encargos apenas no caso de possuir mais de uma Transação
            if(transacoes.size()>1){
                
                //Mapa contendo: Key=IdEncargoOuDesconto | Value=Linha da Instrução
                Map<Integer,BoletoInstrucaoBancaria> mEncargosDuplicados = new WeakHashMap<Integer, BoletoInstrucaoBancaria>();
                // With several transactions, the copied charge lines are summed by charge id into
                // the first copy seen. Example: charges of 5,00 and 7,50 with the same id give one
                // 12,50 line; its tags are then filled and the per-transaction lines for that id
                // are removed from the output.
                BoletoInstrucaoBancaria bibD = null;
                
                for(BoletoInstrucaoBancaria ie1:encargosDuplicados){
                    if(ie1.getIdEncargoOuDesconto() == null ){
                        continue;
                    }
                    
                    bibD = null;
                    if(mEncargosDuplicados.containsKey(ie1.getIdEncargoOuDesconto())){
                        bibD = mEncargosDuplicados.get(ie1.getIdEncargoOuDesconto());
                        bibD.setValor(FinanceiroUtil.soma(bibD.getValor(), ie1.getValor(),2));
                    }else{
                        mEncargosDuplicados.put(ie1.getIdEncargoOuDesconto(), ie1);
                    }
                }
                
                
                //Monta as descrições com os valores somados e remove as instruções por transação
                for(BoletoInstrucaoBancaria bibD2:mEncargosDuplicados.values()){
                    bibD2.setDescricao(bibD2.getDescricao()
                                        .replaceAll(BoletoInstrucaoBancaria.TAG_DATA, new SimpleDateFormat("dd/MM/yyyy").format(bibD2.getDataLimiteDesconto()))
                                        .replaceAll(BoletoInstrucaoBancaria.TAG_VALOR, StringUtil.formataValorMonetario(bibD2.getValor())));
                    
                    ArrayList<BoletoInstrucaoBancaria> rems = new ArrayList<BoletoInstrucaoBancaria>();
                  	for(BoletoInstrucaoBancaria bibRet:retorno){
                		if(BoletoInstrucaoBancaria.ENCARGO.equals(bibRet.getAssociadoA()) && bibD2.getIdEncargoOuDesconto().equals(bibRet.getIdEncargoOuDesconto())){
                				rems.add(bibRet);
                		}
                	}
                	retorno.removeAll(rems);
                }
                
                ArrayList<BoletoInstrucaoBancaria> unificados = new ArrayList<BoletoInstrucaoBancaria>();
                for(BoletoInstrucaoBancaria bibD3:mEncargosDuplicados.values()){
                	// Summed charge lines are merged by ordem: when one names the other in
                	// _unificaOrdem, the referenced line's text goes first and the partner is
                	// marked so it is not output again. Example: A with ordem 1 and B with
                	// unificaOrdem 1 give one line 'A B' in either iteration order.
                	if(unificados.contains(bibD3)){
                		continue;
                	}
                	for(BoletoInstrucaoBancaria bibU:mEncargosDuplicados.values()){
                		if(bibU.getIdEncargoOuDesconto().equals(bibD3.getIdEncargoOuDesconto())){
                			continue;
                		}
                		
                		if(bibD3.get_unificaOrdem()!=null && bibD3.get_unificaOrdem().equals(bibU.get_ordem())){
                			bibD3.setDescricao(bibU.getDescricao()+" "+bibD3.getDescricao());
                			unificados.add(bibU);
                		}else if(bibU.get_unificaOrdem()!=null && bibU.get_unificaOrdem().equals(bibD3.get_ordem())){
                			bibD3.setDescricao(bibD3.getDescricao()+" "+bibU.getDescricao());
                			unificados.add(bibU);
                		}
                		
                	}
                	retorno.add(bibD3);
                }
            }
			ArrayList<BoletoInstrucaoBancaria> instrucoesRetorno = new ArrayList<BoletoInstrucaoBancaria>();
			Map<String, BoletoInstrucaoBancaria> insts = new HashMap<String, BoletoInstrucaoBancaria>();
			// Lines with a value, a limit date and an association other than 'e' are merged by
			// limit day using absolute values, so 20 and -10 on the same day give 30 under the
			// first line's text. Merged lines come first, sorted by date, followed by the others
			// in their earlier order.
			for(BoletoInstrucaoBancaria bi : retorno ){
				if(bi.getValor()!=null && bi.getDataLimiteDesconto()!= null 
						&& bi.getAssociadoA()!= null && (bi.getAssociadoA()!='e')){
					
					if(bi.getValor()<0){
						bi.setValor(bi.getValor()*-1);
					}
					String key =  DateUtil.getDataFormat(bi.getDataLimiteDesconto(), "ddMMyyyy");
					
					BoletoInstrucaoBancaria instrucao = null;
					if(insts.containsKey(key)){
						instrucao = insts.get(key);
					}
					
					if(instrucao!=null){
						instrucao.setValor(FinanceiroUtil.soma(bi.getValor(), instrucao.getValor(), 2));
					}else{
						instrucao = bi;
					}
					insts.put(key, instrucao);
				}else{
					
					instrucoesRetorno.add(bi); 
				}
			}
			
			ArrayList<BoletoInstrucaoBancaria> instDescontos = new ArrayList<BoletoInstrucaoBancaria>();
			instDescontos.addAll(insts.values());
			
			instDescontos = Sorter.sortByAttribute("dataLimiteDesconto", instDescontos, true);
			
			
			retorno.clear();
			retorno.addAll(instDescontos);
			retorno.addAll(instrucoesRetorno);
			
			
			// Non-charge lines get the boleto's due date when they have none, then their date and
			// value tags are filled; charge lines were filled earlier.
			for (BoletoInstrucaoBancaria bib2: retorno) {
				if(bib2.getAssociadoA() != null){
					if(!bib2.getAssociadoA().equals(BoletoInstrucaoBancaria.ENCARGO)){
						if(bib2.getDataLimiteDesconto()==null){
							bib2.setDataLimiteDesconto(b.getDataVencimento());
						}
						String descricao = bib2.getDescricao();
						descricao = descricao.replaceAll(BoletoInstrucaoBancaria.TAG_DATA,new SimpleDateFormat("dd/MM/yyyy").format(bib2.getDataLimiteDesconto()));
						if(bib2.getValor() != null){
							descricao = descricao.replaceAll(BoletoInstrucaoBancaria.TAG_VALOR,StringUtil.formataValorMonetario(bib2.getValor()));
						}
						bib2.setDescricao(descricao);
					}
				}
			}
			
			//RETIRO TODAS AS INSTRUÇÕES IGUAIS
			ArrayList<String> instrucoesDuplicadas = new ArrayList<String>();
			ArrayList<BoletoInstrucaoBancaria> remvs = new ArrayList<BoletoInstrucaoBancaria>();
			for(BoletoInstrucaoBancaria bi : retorno ){
				// For lines with the amount-due tag, the tag becomes the total still to pay across
				// all transactions on the line's limit date. The line's value becomes original
				// minus paid minus amount due, minus the kept-convênio total. Example: 500 - 0 -
				// 450 = 50, and 50 - 20 = 30.
				if(bi.getDescricao().contains(BoletoInstrucaoBancaria.TAG_VALOR_A_PAGAR)  && bi.getValor()!=null && bi.getAssociadoA() != null 
						&& (bi.getAssociadoA()!='e') && bi.getDataLimiteDesconto()!= null){
					
					double valorAPagar = 0d;
					Double valorDescontoAplicado = 0d;
					Double valorOriginal = 0d;
					Double valorPagoReal = 0d;
					for (Transacao transacao : transacoes) {
						//calcula o valor até a data limite da instrução
						transacao = tm.calculaEncargosEDescontos(transacao, null, null, null, bi.getDataLimiteDesconto(),usuario);
						valorAPagar = FinanceiroUtil.soma(valorAPagar, transacao.getValorAPagar(), 2);
						valorOriginal = FinanceiroUtil.soma(valorOriginal, transacao.getValorOriginal(), 2);
						valorPagoReal = FinanceiroUtil.soma(valorPagoReal, transacao.getValorPagoReal(), 2);
						valorDescontoAplicado = FinanceiroUtil.subtrai(FinanceiroUtil.subtrai(valorOriginal,valorPagoReal, 2), valorAPagar, 2);
					}
					valorDescontoAplicado = FinanceiroUtil.subtrai(valorDescontoAplicado, valorConvenioNaoPerdeAposVencimento, 2);
					bi.setDescricao(bi.getDescricao().replaceAll(BoletoInstrucaoBancaria.TAG_VALOR_A_PAGAR,StringUtil.formataValorMonetario(valorAPagar)));

					bi.setValor(valorDescontoAplicado);
					
				}
				// A line whose final text equals an earlier line's text is dropped, so the first
				// one is kept.
				if(instrucoesDuplicadas.contains(bi.getDescricao())){
					remvs.add(bi);
				}else{
					instrucoesDuplicadas.add(bi.getDescricao());
				}
			}
			
			retorno.removeAll(remvs);
		}	
			
		return retorno;
	}
		
		/**
		 * Looks up the course name of a matrícula reference in a Transaction of its own. Returns
		 * an empty string for other reference types, or when the lookup fails, in which case the
		 * error is only printed.
		 */
		private String getCurso(Integer idReferencia, String tipoReferencia){
			String retorno = "";
			
			if(tipoReferencia.equals("MATRICULA")){
				ResultSet rs = null;
				Transaction trx = null;
				try {
	
					trx = DataModulo.newTransaction();
					String sql = "";
					sql = "SELECT "+ 
								" c.nome curso "+
								" FROM tb_matricula m "+
								
								" INNER JOIN tb_turma t ON m.id_turma = t.id_turma"+
								" INNER JOIN tb_curso c ON c.id_curso = t.id_curso "+
								
								" WHERE  m.id_matricula = "+idReferencia;
					
					rs= trx.executeQuery(sql);
					rs.next();
	
					retorno = rs.getString("curso");	
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(rs != null){
						 try {
							rs.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					if(trx != null){
						try {
							trx.closeConnection();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return retorno;
		}
		
	/**
	 * Same as getCurso but for the class name. For a non-matrícula reference, the empty query
	 * fails inside the try and the empty string is returned.
	 */
	private String getTurma(Integer idReferencia, String tipoReferencia){
			String retorno = "";
			Transaction trx = null;
			try {

				trx = DataModulo.newTransaction();
					ResultSet rs = null;
					
					String sql = "";
					if(tipoReferencia.equals("MATRICULA")){
						
						sql = "SELECT "+
							  " t.nome turma "+
							  " FROM tb_matricula m "+
			
							  " INNER JOIN tb_turma t ON m.id_turma = t.id_turma "+
							  " WHERE  m.id_matricula = "+idReferencia;	
						
					}				
					rs= trx.executeQuery(sql);
					rs.next();
	
					retorno = rs.getString("turma");		
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(trx != null){
					try {
						trx.closeConnection();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			return retorno;
		}
	
		
	/**
	 * Executa a query do gerador de boletos e retorna o boleto com a linha digitável.
	 * 
	 * @param idBoleto
	 * @param boletoGeral
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@SuppressWarnings("unused")
	@Override
	public Boleto buscaLinhaDigitavelBoleto(int idBoleto, BoletoGeral boletoGeral, Usuario usuario) throws RemoteException,GenericException {
		
		// A stored registro in AUTORIZADO status is tried first. For one gateway type with no
		// stored line, the line is fetched from the gateway manager and set only on the in-memory
		// object.
		BoletoRegistro br = new BoletoRegistro();
		br.setIdBoleto(idBoleto);
		br.setStatus(BoletoRegistroStatus.AUTORIZADO);
		br = findByPrimaryKey(br, usuario);
		
		if(br!=null && br.getIdBoletoGateway() != null){
			if(Validate.isNullOrEmpty(br.getLinhaDigitavel()) && IBoletoGateway.ASAAS.equals(br.get_gateway())){
				BoletoGatewayManagerImpl bgm = (BoletoGatewayManagerImpl)ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
				
				String linhaDigitavel = bgm.buscaLinhaDigitavel(br,usuario);
				br.setLinhaDigitavel(linhaDigitavel);
			}
		}
		
		// When a line is known, the boleto is loaded and returned with it, and the report query is
		// not run.
		if(br != null && !Validate.isNullOrEmpty(br.getLinhaDigitavel())){
			Boleto b = new Boleto();
			b.setIdBoleto(br.getIdBoleto());
			b = findByPrimaryKey(b, usuario);
			b.setLinhaDigitavel(br.getLinhaDigitavel());
			return b;
		}
		
		Map<String,Object> par = new WeakHashMap<String, Object>();

		// Otherwise the BoletoGeral boleto query is run for this one id, passed as a parenthesised
		// list.
		par.put("P_BOLETOS", "("+idBoleto+")");
		BoletoGeral bg = boletoGeral;		
		if(bg==null){
			bg = new BoletoGeral();
		}

		bg.getParameters(par);

		String query = bg.getQuery();

		Transaction trx = DataModulo.newTransaction();

		try {

			trx.startTransaction();

			ResultSet rs = trx.executeQuery(query);

			Boleto boleto = null;
			Generator generator = null;
			JBoleto jBoleto = null;
			JBoletoBean jBoletoBean = new JBoletoBean("");
			String classeBanco = null;
			// Each row is matched to its stored boleto; rows without one, or with a value not
			// above zero, are skipped, and a GATEWAY bank class ends the search with null. The
			// first row whose JBoleto yields a line returns that boleto, with each double space
			// reduced to one.
			while(rs.next()) {
				Integer codigoBoleto = rs.getInt("id_boleto");
				if(codigoBoleto == null ){
					continue;
				}
				boleto = new Boleto();
				boleto.setIdBoleto(codigoBoleto);
				ArrayList boletos = new ArrayList<Boleto>();
				Util.criarDyna(boletos, trx.executeQuery(boleto.toSelect()), Boleto.class);
				if(boletos.size() > 0 ){
					boleto = (Boleto)boletos.get(0);
				}else{
					continue;
				}
				if(boleto.getValorBoleto() == null || !(boleto.getValorBoleto() > 0)){
					continue;
				}
				bg.setDadosBasico(jBoletoBean, rs,usuario);
				Integer banco_numero = rs.getInt("banco_numero");
				classeBanco = rs.getString("classe_banco");
				//Boletos de gateway não têm a linha digitável calculada aqui
				if(classeBanco.contains("GATEWAY")){
					break;
				}

				jBoletoBean.setValorBoleto(String.valueOf(boleto.getValorBoleto()));
				try{
					// The generator is passed as null. A NullPointerException from JBoleto is
					// reported as an inability to build the line for this boleto code.
					jBoleto = new JBoleto(generator,jBoletoBean,banco_numero, classeBanco);

				}catch(Exception e){
					e.printStackTrace();
					if(e instanceof NullPointerException){
						throw(new GenericException("Não foi possível construir a linha digitável do boleto código '"+codigoBoleto+"'" ));
					}else{
						throw(new GenericException(e.getLocalizedMessage()));
					}
				}

				if(jBoleto.getBoleto().getLinhaDigitavel()!= null) {
					boleto.setLinhaDigitavel(jBoleto.getBoleto().getLinhaDigitavel().replace("  ", " "));
					try {
						rs.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return boleto;
				}
			}
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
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
		return null;
		
	}
	
	
	/**
	 * Método que calcula as informações complementares não calculadas na criação do boleto, utilizadas no arquivo de remessa.
	 * @param boletosRemessa
	 * @param usuario
	 * @return BoletoRemessa atualizado
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<BoletoRemessa> calculaInstrucoesBoletoRemessa(ArrayList<BoletoRemessa> boletosRemessa, Usuario usuario) throws RemoteException, GenericException{
		// Fills each remittance entry in place and returns the same list.
		for (BoletoRemessa boletoRemessa : boletosRemessa) {
			calculaInstrucoesBoletoRemessa(boletoRemessa, usuario);
		}
		return boletosRemessa;
	}
	
	@Override
	public BoletoRemessa calculaInstrucoesBoletoRemessa(BoletoRemessa boletoRemessa,Usuario usuario) throws RemoteException, GenericException {
		try {
			Boleto b = new Boleto();
			b.setIdBoleto(boletoRemessa.getIdBoleto());

			// Uses the printing instructions, so the remittance carries the same discounts that
			// the printed boleto shows.
			ArrayList<BoletoInstrucaoBancaria> instrucoes = findBoletoInstrucaoBancariaParaImpressao(boletoRemessa.getIdBoleto(), usuario);
			boolean instrucaoDesconto1 = false;
			boolean instrucaoDesconto2 = false;
			boolean instrucaoDesconto3 = false;
			boletoRemessa.setInstrucoesBancarias(instrucoes);
			
			//Separa as instruções de encargo com período definido
			ArrayList<BoletoInstrucaoBancaria> instrucoesEncargos = new ArrayList<BoletoInstrucaoBancaria>();
			for(BoletoInstrucaoBancaria inst: instrucoes){
				// Up to three discount or convênio lines with a value and a date fill the
				// remittance discount slots in list order; any further ones are ignored.
				if(BoletoInstrucaoBancaria.DESCONTO.equals(inst.getAssociadoA()) || BoletoInstrucaoBancaria.CONVENIO.equals(inst.getAssociadoA())){
					if(inst.getValor() != null && inst.getDataLimiteDesconto() != null){
						if(!instrucaoDesconto1){
							boletoRemessa.setValorDescontos(inst.getValor());
							boletoRemessa.setDataDesconto(inst.getDataLimiteDesconto());
							instrucaoDesconto1 = true;
						}else if(!instrucaoDesconto2){
							boletoRemessa.setValorDescontos2(inst.getValor());
							boletoRemessa.setDataDesconto2(inst.getDataLimiteDesconto());
							instrucaoDesconto2 = true;
						}else if(!instrucaoDesconto3){
							boletoRemessa.setValorDescontos3(inst.getValor());
							boletoRemessa.setDataDesconto3(inst.getDataLimiteDesconto());
							instrucaoDesconto3 = true;
						}
					}
				}else if(BoletoInstrucaoBancaria.ENCARGO.equals(inst.getAssociadoA()) && inst.get_periodoEncargo() != null){
					instrucoesEncargos.add(inst);
				}
			}
			// The gratuity configuration is read once, while each transaction reads its own org's
			// financial configuration for the charge calculation.
			ConfiguracaoGratuidades cg = new ConfiguracaoGratuidades();
			cg = findByCache(cg, usuario);
			ArrayList<TransacaoBoleto> transacoesBoleto = findTransacoesBoleto(b, null, usuario);
			for (TransacaoBoleto transacao : transacoesBoleto){
				ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
				cf.setId_org(transacao.getId_org());
				cf = findByCache(cf, usuario);
				
				Double valorOriginal = transacao.getValorOriginal();
				//Convênios que não perdem após o vencimento
				Double valorConvNaoPerde = 0d;				
				TransacaoItem ti = new TransacaoItem();
				ti.setIdTransacao(transacao.getIdTransacao());
				// Convênio items kept after due and not deducted are summed, and the absolute sum
				// is subtracted from the original. Example: items totalling -40 become 40, so an
				// original of 500 gives 460 as the base for charges.
				ArrayList<TransacaoItem> convsNaoPerde = findByOthersFields(ti, usuario, "and ti.id_convenio is not null and coalesce(c.perde_apos_vencimento, 0) = 0 and coalesce(c.deduzir_valor_original, 0) = 0 ",null, null, null);
				for (TransacaoItem convNaoPerde : convsNaoPerde) {
					valorConvNaoPerde = FinanceiroUtil.soma(valorConvNaoPerde, convNaoPerde.getValor(),2);
				}
				// valor convenio não pode ser negativo
				if(valorConvNaoPerde < 0 ){
					valorConvNaoPerde = FinanceiroUtil.multiplica(valorConvNaoPerde, -1.0, 2);
				}
				// subtraindo o valor do convenio do valor original
				valorOriginal = FinanceiroUtil.subtrai(valorOriginal, valorConvNaoPerde,2);
				// Só considera os descontos da transação quando a configuração não restringe às instruções bancárias
				if(cg == null || !Validate.eq(cg.getConsiderarApenasInstrucoesBancariasDosDescontosBoleto(),1)){
					// Transaction discounts valid from the emission date onward, in limit-date
					// order, fill free slots only when their total exceeds the first slot's value.
					// A single discount fills slot 1, and exactly two discounts also fill slot 2.
					TransacaoDesconto td = new TransacaoDesconto();
					td.setIdTransacao(transacao.getIdTransacao());
					ArrayList<TransacaoDesconto> descontos = findByOthersFields(td, usuario," td.data_limite_desconto >= t.data_emissao ", " td.data_limite_desconto asc ",null);
					Double totalDescontos = 0d;
					//Usa os descontos da transação somente se superarem o já informado pelas instruções
					for(TransacaoDesconto aux : descontos){
						totalDescontos = FinanceiroUtil.soma(totalDescontos,aux.getValor(),2);
					}
					if((boletoRemessa.getValorDescontos() == null ? 0 : boletoRemessa.getValorDescontos()) < totalDescontos){
						if(!instrucaoDesconto1 && Validate.isNotEmpty(descontos)){
							boletoRemessa.setValorDescontos(descontos.get(0).getValor());
							boletoRemessa.setDataDesconto(descontos.get(0).getDataLimiteDesconto());
						}
						if(!instrucaoDesconto2 && descontos.size() == 2){
							boletoRemessa.setValorDescontos2(descontos.get(1).getValor());
							boletoRemessa.setDataDesconto2(descontos.get(1).getDataLimiteDesconto());					
						}
					}
				}
				TransacaoEncargo te = new TransacaoEncargo();
				te.setIdTransacao(transacao.getIdTransacao());
				ArrayList<TransacaoEncargo> encargos = findByOthersFields(te, usuario);
				// Each charge is computed on the reduced original value for payment one day after
				// the due date, then routed by its period.
				for (TransacaoEncargo transacaoEncargo : encargos) {
					// Calcula o encargo aplicado no dia seguinte ao vencimento
					Date dataRecebimento= DateUtil.getSQLDate(DateUtil.adicionaDias(transacao.getDataVencimento(), 1));
					Double valorEncargo = TransacaoManagerImpl.calculaEncargo(valorOriginal, transacaoEncargo, transacao.getDataVencimento(), dataRecebimento, cf, false,usuario);
					transacaoEncargo.setValor(valorEncargo);
					
					// A one-time charge adds to the fine, and a daily charge adds to both interest
					// and daily interest. A monthly charge sets interest to its own value plus
					// thirty times the interest so far and also adds to daily interest. Example: a
					// first monthly charge of 3,00 gives interest 3,00 + 0 × 30 = 3,00.
					if(transacaoEncargo.getPeriodo().equals(TransacaoEncargo.UNICO)){
						if(boletoRemessa.getValorMulta() == null ){
							boletoRemessa.setValorMulta(0d);
						}
						boletoRemessa.setValorMulta(FinanceiroUtil.soma(transacaoEncargo.getValor(),boletoRemessa.getValorMulta(), 2));
						boletoRemessa.setPercentualMulta(transacaoEncargo.get_valorEncargo());
					}else if(transacaoEncargo.getPeriodo().equals(TransacaoEncargo.DIA)){
						if(boletoRemessa.getValorJuros() == null ){
							boletoRemessa.setValorJuros(0d);
						}
						boletoRemessa.setValorJuros(FinanceiroUtil.soma(transacaoEncargo.getValor(),boletoRemessa.getValorJuros(), 2));
	
						if(boletoRemessa.getValorJurosDia() == null){
							boletoRemessa.setValorJurosDia(0d);
						}
						boletoRemessa.setValorJurosDia(FinanceiroUtil.soma(transacaoEncargo.getValor(),boletoRemessa.getValorJurosDia(), 2));
	
						boletoRemessa.setValorJurosPeriodo(TransacaoEncargo.DIA);
						boletoRemessa.setPercentualJuros(transacaoEncargo.get_valorEncargo());
					}else if(transacaoEncargo.getPeriodo().equals(TransacaoEncargo.MES)){
						if(boletoRemessa.getValorJuros() == null ){
							boletoRemessa.setValorJuros(0d);
						}
						boletoRemessa.setValorJuros(FinanceiroUtil.soma(transacaoEncargo.getValor(),FinanceiroUtil.multiplica(boletoRemessa.getValorJuros(), 30d, 2), 2));
						boletoRemessa.setValorJurosPeriodo(TransacaoEncargo.MES);
						boletoRemessa.setPercentualJuros(transacaoEncargo.get_valorEncargo());
						//acumula também no juros diário para não zerar outros juros
						if(boletoRemessa.getValorJurosDia() == null){
							boletoRemessa.setValorJurosDia(0d);
						}
						if(transacaoEncargo.getValor()!= null){
							boletoRemessa.setValorJurosDia(FinanceiroUtil.soma(boletoRemessa.getValorJurosDia(), transacaoEncargo.getValor(), 2));
						}
					}
				}
			}
			}catch(Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
			return boletoRemessa;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<Boleto> findValorBaixadoBoletos(ArrayList<Boleto> boletos, Usuario usuario) throws RemoteException, GenericException {
		
		// Returns null for an empty input. For each boleto, sums the ACTIVE receipts recorded
		// against it with its cedente receipt type whose settlement day, or else receipt day,
		// equals the boleto's. The query runs only when payment date, payer and id are present;
		// otherwise the total is 0.
		if(boletos == null || boletos.isEmpty())
			return null;
		
		for (Boleto b : boletos){
			
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdBoletoRecebimento(b.getIdBoleto());
			tr.setStatus(Transacao.ATIVO);
			tr.setIdTipoRecebimento(b.get_idTipoRecebimentoCedente());
			
			Date dataPagto = b.getDataLiquidacao();
			
			if(dataPagto==null)
				dataPagto = b.getDataRecebimento();
			
			String whereTransacao = " t.status = 'ATIVO' "+
									"\tand date(coalesce(tr.data_liquidacao, tr.data_recebimento)) = '"+ DateUtil.getDateForQuery(dataPagto)+"' ";
			
			ArrayList<TransacaoRecebimento> trs = new ArrayList<TransacaoRecebimento>();
			
			if(dataPagto != null && b.getIdPagador() != null && b.getIdBoleto() != null){				
				trs = findByOthersFields(tr,usuario,whereTransacao,"",null);
			}
			
			double totalRecebido = 0;
			for(TransacaoRecebimento rec : trs){
				totalRecebido = FinanceiroUtil.soma(rec.getValorRecebido(), totalRecebido, 2);
			}
			
			b.setValorBaixado(totalRecebido);
			
			// The boleto is flagged inconsistent when the paid value from the return file differs
			// from the total written off. Example: a file value of 150.0 against receipts of 100.0
			// gives true.
			if(b.getValorRecebido() != null && b.getValorBaixado()!=null && !b.getValorRecebido().equals(b.getValorBaixado())){
				b.setInconsistenciaBaixa(true);
			}else{
				b.setInconsistenciaBaixa(false);
			}
		}
		return boletos;
	}

	@Override
	public List<Boleto> criarBoletosParaTransacoesSemBoletosAtivos(List<Transacao> transacoes,
			MetodoRecebimento metodoRecebimento, Usuario usuario) throws RemoteException, GenericException {

		return null;
	}

	@Override
	public byte[] imprimirBoleto(Class<? extends BoletoGeral> clazz, Boleto boleto, Integer idOrg,
			Usuario usuario) throws RemoteException, GenericException {
		
		// Both a boleto id and an org are required.
		if(boleto==null || boleto.getIdBoleto()==null){
			throw new GenericException("Boleto não informado");
		}
		if(idOrg==null){
			throw new GenericException("Código da Org não informado.");
		}
		
		BoletoRegistro br = null;
		if(boleto.get_idBoletoGateway() != null){
			br = new BoletoRegistro();
			br.setIdBoleto(boleto.getIdBoleto());
			br.setIdBoletoGateway(boleto.get_idBoletoGateway());
			br = super.findByPrimaryKey(br, usuario);
		}
		
		// Boletos registrados por gateway são baixados do próprio gateway, exceto quando usam a configuração do método de recebimento
		if(br != null && !Validate.eq(br.get_utilizarConfigMetodoRecebimento(), 1)){
			// The PDF comes from BoletoGatewayManager, and a null file is reported as a download
			// failure.
			RMIFile rmi = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class).downloadPDF(br, usuario);
			if(rmi != null){
				return rmi.getContent();
			}else{
				throw new GenericException("Não foi possivel fazer o download do boleto.\nErro na obtenção do arquivo");
			}
		}else{
			// A null user is replaced by new Usuario(0) for the report call. The user's org is
			// then overwritten with the boleto's org, which also changes the caller's object.
			if (usuario == null) {  
				usuario = new Usuario(0);  
			}  
	        
			Map<String,Object> parametros = new WeakHashMap<String, Object>(0);
			parametros.put("P_BOLETOS", "("+boleto.getIdBoleto()+")");
			parametros.put("P_ID_USUARIO", usuario.getIdUsuario().toString());
			parametros.put("P_ID_ORG", idOrg.toString());
			
			usuario.setId_org(boleto.getId_org());
			
			// A gateway boleto that reaches the report path must already be AUTORIZADO.
			if(boleto.get_idBoletoGateway()!=null && !BoletoRegistroStatus.AUTORIZADO.equals(boleto.get_statusBoletoRegistroGateway())){
				throw new GenericException("O registro do boleto ainda não foi concluído. Aguarde alguns instantes e clique novamente em 'Imprimir Boleto'.");
			}
			
			// The report named by the BoletoGeral subclass renders the PDF bytes from the boleto,
			// user and org parameters.
			ReportsManager rm = ObjectManagerServerCache.getInstance().getInstance(ReportsManager.class);
			byte[] file = rm.geraRelatorioPDFtoByte(clazz.getName(), parametros, usuario);

			return file;
		}
	}
	
	@Override
	public void registrarBoletosRemessaBancaria(ArrayList<BoletoRemessa> boletos, Date dataRemessa, String nomeArquivoRemessa, Usuario usuario) throws RemoteException, GenericException {
		// Public form with no file record and a Transaction of its own.
		registrarBoletosRemessaBancaria(boletos, dataRemessa, nomeArquivoRemessa, usuario, null, null);
	}
	
	private void registrarBoletosRemessaBancaria(ArrayList<BoletoRemessa> boletos, Date dataRemessa, String nomeArquivoRemessa, Usuario usuario, Integer idBoletoArquivo, Transaction trxx) throws RemoteException, GenericException {
		
		//Abre transação
		boolean closeConnection = false;
		if(trxx==null){
			trxx=DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			// An empty list returns after the Transaction has started; the finally block still
			// closes it when it is owned.
			if(Validate.isEmpty(boletos)){
				return;
			}
			String ids = StringUtil.commafyIds(boletos, "idBoleto");

			Boleto br = new Boleto();
			br.setStatus(Boleto.ABERTO);
			// Only ABERTO boletos among the given ids with a value above zero are stamped with the
			// remittance date, file name and file id; the rest of the list is ignored.
			String where = " b.id_boleto in ("+ids+") and b.valor_boleto > 0 ";
			ArrayList<Boleto> boletosParaRegistrar = super.findByOthersFields(br, trxx, usuario, where, null, null);
			for (Boleto b : boletosParaRegistrar){
					b.setDataRemessa(dataRemessa);
					b.setArquivoRemessa(nomeArquivoRemessa);
					b.setIdBoletoArquivo(idBoletoArquivo);
					b.setDadosBasicos(usuario, false);
					trxx.update(b, usuario);
			}
			
			if(closeConnection)trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection)trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}

	@Override
	public void registrarBoletosRemessaBancariaCancelamento(ArrayList<BoletoRemessa> boletos, Date dataRemessa,
			String nomeArquivoRemessa, Usuario usuario, Integer idBoletoArquivo, Transaction trxx)
			throws RemoteException, GenericException {
		
		//Abre transação
		boolean closeConnection = false;
		if(trxx==null){
			trxx=DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			if(Validate.isEmpty(boletos)){
				return;
			}
			String ids = StringUtil.commafyIds(boletos, "idBoleto");

			Boleto br = new Boleto();
			// Cancellation counterpart: only CANCELADO boletos with a value above zero get the
			// cancellation remittance date and file name. The file id is written to the same field
			// the regular remittance uses.
			br.setStatus(Boleto.CANCELADO);
			String where = " b.id_boleto in ("+ids+") and b.valor_boleto > 0 ";
			ArrayList<Boleto> boletosParaRegistrar = super.findByOthersFields(br, trxx, usuario, where, null, null);
			for (Boleto b : boletosParaRegistrar){
					b.setDataRemessaCancelamento(dataRemessa);
					b.setArquivoRemessaCancelamento(nomeArquivoRemessa);
					b.setIdBoletoArquivo(idBoletoArquivo);
					b.setDadosBasicos(usuario, false);
					trxx.update(b, usuario);
			}
			
			if(closeConnection)trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection)trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	
	}

	@Override
	public BoletoArquivo registrarBoletosNexxera(ArrayList<BoletoRemessa> boletos, List<String> registroDetalhes, 
			MetodoRecebimento mr, Date dataRemessa, Usuario usuario) throws RemoteException, GenericException {
		// Returns null unless the receiving method is flagged for the file integration.
		if(!Validate.eq(mr.getIntegradoNexxera(), 1)){
			return null;
		}
		
		//Abre transação
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			Banco banco = new Banco();
			banco.setIdBanco(mr.get_idBanco());
			// The bank row is read outside the Transaction, while the receiving method is reread
			// inside it so the sequence counter is updated from current data.
			banco = super.findByOnlyPrimaryKey(banco, usuario);

			int numeroSequencia = 1;
			
			mr = super.findByOnlyPrimaryKey(mr, trxx, usuario);
			// The sequence is 1 when there is no previous remittance date or the previous one was
			// on another day, and the previous number plus one on the same day. Example: a stored
			// 3 on the same day gives 4, written as 000004 in the file name.
			if(mr.getNexxeraDataUltimaRemessa()!= null){
				numeroSequencia = mr.getNexxeraNumeroRemessa() != null ? mr.getNexxeraNumeroRemessa() : 1;
				if(DateUtil.compareOnlyDates(mr.getNexxeraDataUltimaRemessa(),dataRemessa)==0){
					numeroSequencia++;
				}else{
					numeroSequencia = 1;
				}
			}
			
			mr.setNexxeraNumeroRemessa(numeroSequencia);
			mr.setNexxeraDataUltimaRemessa(dataRemessa);
			mr.setDadosBasicos(usuario, false);
			
			trxx.update(mr, usuario);
			
			//montar nome do arquivo
			String nomeArquivoRemessa = "COB";
			// The name is COB, a T in homologation, then bank number, agency, account with its
			// digit, the remittance day as ddMMyy and the six-digit sequence, joined by
			// underscores and ending in .REM. Example: bank 123, agency 45, account 678 with digit
			// 9 and sequence 4 give COB_123_45_6789_ddMMyy_000004.REM.
			nomeArquivoRemessa+=(MetodoRecebimento.HOMOLOGACAO.equals(mr.getNexxeraAmbiente())?"T":"");
			nomeArquivoRemessa+="_"+banco.getNumero()+"_";
			nomeArquivoRemessa+=(mr.get_numeroAgencia())+"_";
			nomeArquivoRemessa+=(mr.get_numeroConta()+mr.get_dvConta())+"_";
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
			nomeArquivoRemessa+=sdf.format(DateUtil.convertSQLDateToDate(dataRemessa))+"_";
			nomeArquivoRemessa+=StringUtil.lpad(numeroSequencia+"", 6, '0');
			
			nomeArquivoRemessa+=".REM";
			
			System.out.println("NOME DO ARQUIVO: "+nomeArquivoRemessa);
			
			String conteudo = "";
			// The stored content joins the detail lines with CRLF, and each line, including the
			// last, is terminated.
			for(String linha : registroDetalhes){
				conteudo+=linha+"\r\n";
			}
			
			BoletoArquivo ba = new BoletoArquivo();
			ba.setIdBoletoArquivo(super.getGen(ba, trxx));
			ba.setNomeArquivo(nomeArquivoRemessa);
			ba.setTipo(BoletoArquivo.REMESSA);
			ba.setSituacao(BoletoArquivo.PENDENTE);
			ba.setDadosBasicos(usuario, true);
			ba.setConteudo(conteudo);
			ba.setIdMetodoRecebimento(mr.getIdMetodoRecebimento());
			
			// The file record is inserted before the boletos are stamped, because its generated id
			// is written on each boleto through the shared Transaction.
			trxx.insert(ba, usuario);
			
			registrarBoletosRemessaBancaria(boletos, dataRemessa, nomeArquivoRemessa, usuario, ba.getIdBoletoArquivo(), trxx);
			
			ApplicationBaseManager am = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			String outbox = am.getApplicationServerObjectInstance().getDiretorioNexxeraOutbox();
			// The file is written to the temp directory and then moved into the outbox, replacing
			// any file with the same name. The outbox path is concatenated directly, so it must
			// end with a separator.
			File fileTemp = new File(System.getProperty("java.io.tmpdir")+File.separator+nomeArquivoRemessa);
			FileUtils.writeLines(fileTemp, registroDetalhes);
			FileUtils.deleteQuietly(new File(outbox+nomeArquivoRemessa));
			FileUtils.moveFile(fileTemp, new File(outbox+nomeArquivoRemessa));
			
			trxx.commitTransaction();
			return ba;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
		//Busca os pagadores menores de idade sem responsável financeiro nas transações selecionadas
		@SuppressWarnings("unchecked")
		@Override
		public List<Perfil> buscaPagadoresMenoresDeIdadeSemResponsaveisFinanceiros(String idsTransacoesSelecionadas, Usuario usuario) throws GenericException, RemoteException {
			// The ids arrive as a comma-separated string and are rebuilt by listaIdsNumericos
			// before being placed in the SQL, so a non-numeric id raises an error instead of
			// reaching the query.
			if(Validate.isEmpty(idsTransacoesSelecionadas)){
				throw new GenericException("Selecione ao menos uma transação");
			}
			
			// Selects profiles with a birth date that the database function classifies as
			// MENOR_IDADE and that pay, as PERFIL and without a responsible party, at least one
			// selected transaction that is not PAGO or BAIXADA. Results are ordered by name and
			// then by print name.
			String where = "  \tp.data_nascimento is not null "+
					"\t\tand is_maior_idade(p.data_nascimento, CURRENT_DATE) = 'MENOR_IDADE' "+	
					"\t\tAND p.id_perfil in ( "+
					"\t\t\tSELECT "+
					"\t\t\t\ttr.id_pagador "+
					"\t\t\tFROM            \ttb_transacao tr "+
					"        WHERE "+
					"            tr.id_pagador = p.id_perfil "+
					"            AND tr.tipo_pagador = 'PERFIL' "+
					"            AND tr.id_responsavel IS NULL "+
					"\t\t\t   AND tr.situacao NOT IN ( '" +Transacao.PAGO+"', '"+Transacao.BAIXADA+"' ) "+ 
					"            AND tr.id_transacao IN ( "+listaIdsNumericos(idsTransacoesSelecionadas)+" ) "+
					"    \t) ";
			return super.findByOthersFields(new Perfil(), usuario, where, " p.nome, p.nome_impressao", null);		
		}
		
		private String listaIdsNumericos(String ids) throws GenericException {
			StringBuilder sb = new StringBuilder();
			// Each piece is trimmed and parsed as a long, so ' 5, 9 ,12' becomes '5, 9, 12'. An
			// empty piece, as in '5,,9', fails to parse and throws.
			for (String id : ids.split(",")) {
				try {
					long valor = Long.parseLong(id.trim());
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(valor);
				} catch (NumberFormatException e) {
					throw new GenericException("Código de transação inválido: " + id);
				}
			}
			return sb.toString();
		}
		
		/**
		 * Busca os dados do boleto bancário, simulando a sua impressão
		 * 
		 * @param idBoleto
		 * @param boletoClass
		 * @param usuario
		 * @return
		 * @throws GenericException
		 * @throws RemoteException
		 */
		@Override
		public BoletoRest getDadosBoletoBancario(Integer idBoleto, String boletoClass, Usuario usuario) throws GenericException, RemoteException{
			// Requires a boleto id and a user with an id.
			if(idBoleto==null){
				throw new GenericException("Nenhum código de boleto informado");
			}
			
			if(usuario==null || usuario.getIdUsuario() == null){
				throw new GenericException("Nenhum usuário informado para o processamento do boleto");
			}
			
			BoletoRest br = new BoletoRest();
			br.setIdBoleto(idBoleto);
			br = findByPrimaryKey(br, usuario);
			
			// Boletos that are not ABERTO are returned without content.
			if(!"ABERTO".equals(br.getStatus()) ){
				return br;
			}
			
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(idBoleto);
			boleto = super.findByPrimaryKey(boleto, usuario);
			//Verifica se trata boleto gateway
			if(boleto.get_idBoletoGateway()!=null){
				

				//Verifica se o registro no gateway já foi autorizado
				if(!BoletoRegistroStatus.AUTORIZADO.equals(boleto.get_statusBoletoRegistroGateway())){
					throw new GenericException("O Boleto ainda foi autorizado para impressão.");
				}
				// Gateway boletos must be AUTORIZADO, as checked just above. Their content is read
				// from the stored BoletoContentRest, keyed by the id as a string.
				BoletoContentRest brc = new BoletoContentRest();
				brc.setIdBoleto(Integer.toString(idBoleto));
				brc = super.findByPrimaryKey(brc, usuario);
				br.setContent(brc);
				return br;
			}else{
				
				// Other boletos get their content from the report class named by boletoClass, run
				// with the boleto, user and org parameters; the org comes from the BoletoRest row.
				Map<String,Object> parameters = new WeakHashMap<String, Object>(0);
				parameters.put("P_BOLETOS", "("+idBoleto+")");
				parameters.put("P_ID_USUARIO", usuario.getIdUsuario().toString());
				
				parameters.put("P_ID_ORG", br.getIdOrg().toString());
				
				ReportsManager remoteReport = ObjectManagerServerCache.getInstance().getInstance(ReportsManager.class);
				BoletoRest content = (BoletoRest) remoteReport.getReportAsObject(boletoClass, parameters, usuario);
				br.setContent(content.getContent());
				
				return br;
			}
		}

	@Override
	public String validaBoletoRateioUnidadeFisica(ArrayList<BoletoRemessa> brs) throws GenericException, RemoteException {

		// Lists, once per name, the payers of boletos whose MATRICULA transactions, with this
		// boleto as their active one, point to no existing physical unit. Returns an empty string
		// when every boleto has a unit, and the message otherwise. Errors return their message
		// instead of throwing.
		String pagadores = "";
		try {

			for (BoletoRemessa br : brs) {
				Transacao t = new Transacao();
				t.setIdBoletoAtivo(br.getIdBoleto());
				t.setTipoReferencia(Transacao.MATRICULA);
				ArrayList<Transacao> ts = this.findByOthersFields(t, null);

				String idsUf = StringUtil.commafyIds(ts, "idUnidadeFisica");
				String where = " uf.id_unidade_fisica in (" + idsUf + ")  ";
				ArrayList<UnidadeFisica> ufs = this.findByOthersFields(new UnidadeFisica(), null, where, null, null);

				if (ufs.isEmpty()) {
					// The name check uses contains on the accumulated text, so a name contained in
					// one already listed is not added again.
					if (!pagadores.contains(br.getNome()))
						pagadores += br.getNome() + " \n";
				} else {
					continue;
				}

			}

			if (pagadores.isEmpty()) {
				return "";
			}
			String msg = "Os boletos dos seguintes pagadores não possuem vínculo com o Câmpus/Polo: \r\n";
			msg += pagadores;
			return msg;

		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

	}

	@Override
	public String validaBoletoRateio100(ArrayList<BoletoRemessa> brs, String classe)
			throws GenericException, RemoteException {

		try {
			String unidadesFisicas = "";
			String ufCodReceptor = "";
			boolean semCodReceptor = false;

			// Stops at the first boleto without a physical unit and reports it. Otherwise only the
			// first unit found is checked: its rateio account percentages must add up to 100.00,
			// and every account needs a receptor code.
			for (BoletoRemessa br : brs) {
				Transacao t = new Transacao();
				t.setIdBoletoAtivo(br.getIdBoleto());
				t.setTipoReferencia(Transacao.MATRICULA);
				ArrayList<Transacao> ts = this.findByOthersFields(t, null);
				// Pegar todas as unidades físicas desses boletos

				String idsUf = StringUtil.commafyIds(ts, "idUnidadeFisica");
				String where = " uf.id_unidade_fisica in (" + idsUf + ")  ";
				ArrayList<UnidadeFisica> ufs = this.findByOthersFields(new UnidadeFisica(), null, where, null, null);

				if (ufs.isEmpty()) {
					return "Câmpus/Polo não encontrada para o boleto de código " + br.getIdBoleto();
				}
				// Soma os percentuais das contas de rateio da unidade física, que devem totalizar 100
				UnidadeFisica uf = ufs.get(0);
				String query = "SELECT rc.agencia, rc.agencia_dv as dv_agencia, rc.conta, rc.conta_dv as dv_conta, rpc.percentual, p.nome titular, 1 qtd_dias_credito, rpc.codigo_receptor "
						+ "FROM tb_repasse_polo_conta rpc " + " JOIN tb_repasse_conta rc ON rc.id_repasse_conta = rpc.id_repasse_conta "
								+ "JOIN tb_perfil p on p.id_perfil = rc.id_perfil "
						+ "WHERE rpc.id_unidade_fisica = '" + ufs.get(0).getIdUnidadeFisica() + "' ";
				ArrayList<BoletoRateioConta> brcs = this.searchByQuery(query, BoletoRateioConta.class,
						null);

				Double percentual = 0.0;
				semCodReceptor = false;

				for (BoletoRateioConta brc : brcs) {
					percentual += brc.getPercentual();
					
					if(brc.getCodigoReceptor() == null || brc.getCodigoReceptor().isEmpty()){
						semCodReceptor = true;
					}
				}

				// The sum is compared with != on doubles, so 60 + 40 passes, while three shares of
				// 33.3 do not reach exactly 100.00 and the unit is reported.
				if (percentual != 100.00)
					unidadesFisicas += uf.getNome() + "\r\n";
				
				if(semCodReceptor)
					ufCodReceptor += uf.getNome() + "\r\n";	
			}

			// Missing 100% sums are reported first. Receptor-code gaps are reported only when
			// every sum is right and the class name equals the one rateio remittance class named
			// here.
			if (!unidadesFisicas.isEmpty()) {
				String msg = "As seguintes Unidades Físicas(Polos) não possuem rateio 100%: \r\n";
				msg += unidadesFisicas;
				return msg;
			}
			else if(!ufCodReceptor.isEmpty() && classe.equals("financeiro.boleto.remessa.SantanderRemessaRateio")){
				String msg = "As seguintes Unidades Físicas(Polos) não possuem o CÓDIGO DO RECEPTOR configurado em suas Contas de Rateio: \r\n";
				msg +=ufCodReceptor;
				return msg;
			}

			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}

	}
}
