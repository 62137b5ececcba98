/*
 * Builds the monthly gratuidades quality report and fronts the background gratuidades processing.
 * Processing runs on its own thread through a shared controller, and this class forwards the
 * status, progress and cancel calls to that controller. The report method first resolves the org
 * list and the org id filter. It then runs one SQL aggregation per figure; each query opens its
 * own transaction and fills a map keyed by 'MM/yyyy' text. Finally it walks the period month by
 * month, reading those maps into rows: two header rows first, one data row per month carrying the
 * previous month's closing balance, and a totals row last.
 */
package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.reports.ReportGenericBean;

import financeiro.manager.GratuidadesManager;
import financeiro.manager.impl.gratuidades.GratuidadesController;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class GratuidadesManagerImpl extends ObjectManagerImpl implements GratuidadesManager{

	/**
	 * Lazily created shared instance that getInstance returns; it stays null until the first call.
	 */
	private static GratuidadesManagerImpl singleton = null;

	public GratuidadesManagerImpl() throws RemoteException {
		super();
	}
	
	/**
	 * Creates the instance on the first call and hands back that same object on later calls; the
	 * constructor is public, so other instances can still be built directly.
	 */
	public static GratuidadesManager getInstance() throws RemoteException {
		if ( singleton == null ){
			singleton = new GratuidadesManagerImpl();
		}
		return singleton;
	}

	/**
	 * Starts gratuidades processing for the given consolidation on a new thread and returns at
	 * once. A GenericException raised there is only printed, so callers follow the outcome through
	 * the status, percentage and cancel methods below, which all use the same controller instance.
	 */
	@Override
	public void processarGratuidades(final ConsolidacaoFinanceira consolidacao) throws GenericException, RemoteException {
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				try {
					GratuidadesController.getInstance().processarDadosGratuidades(consolidacao);
				} catch (GenericException e) {
					e.printStackTrace();
				}
			}
		};
		Thread t = new Thread(run);
		t.start();
	}
	
	/**
	 * Status text, status code and percentage are read from the controller instance that the
	 * processing thread works with.
	 */
	@Override
	public String getDescStatusProcessamentoGratuidades() throws GenericException, RemoteException {
		return GratuidadesController.getInstance().getDescStatusProcessamento();
	}
	
	@Override
	public String getStatusProcessamentoGratuidades() throws GenericException, RemoteException {
		return GratuidadesController.getInstance().getStatusProcessamento();
	}

	@Override
	public Integer getPercentualProcessadoGratuidades() throws GenericException, RemoteException {
		return GratuidadesController.getInstance().getPercentualProcessado();
	}
	
	/**
	 * Forwards cancellation to the same controller instance the processing thread uses.
	 */
	@Override
	public void cancelarProcessamentoGratuidades() throws GenericException, RemoteException {
		GratuidadesController.getInstance().cancelar();
	}

	/**
	 * Assembles the report rows in order: group 1 sign row, group 2 title row, one group 3 row per
	 * month of the period, then a group 3 totals row. Every data row has the same column count as
	 * the two header rows: 2 + number of orgs + 12.
	 */
	@Override
	public ArrayList<ReportGenericBean> reportGratuidadesQuality(Date dataInicio, Date dataFim, Date dataInadimplenciaAcumulada, boolean filtraOrg, Usuario usuario, Integer idOrg)
			throws GenericException, RemoteException {
		
		SimpleDateFormat format = new SimpleDateFormat("MM");
		int mes = Integer.parseInt(format.format(dataInicio));
		int mesIni = mes; 
		// Months are counted across years, and the loop runs rows+1 times. A start in month
		// 3 and an end in month 5 give rows 2, which makes three monthly lines.
		int rows = Integer.parseInt(format.format(dataFim)) - Integer.parseInt(format.format(dataInicio));
		
		format = new SimpleDateFormat("yyyy");
		int ano = Integer.parseInt(format.format(dataInicio));
		rows += (Integer.parseInt(format.format(dataFim)) - ano) * 12;
		// With filtraOrg the SQL filters use only idOrg; otherwise they use the comma list of
		// every org sharing idOrg's client.
		String sOrgs = idOrg.toString();
		if (!filtraOrg){
			sOrgs = this.getStringIdOrgs(idOrg);
		}
		
		// The org columns come from findByOthersFields with an Org whose id is set only when
		// filtering, so there is one revenue column per returned org; both header builders repeat
		// this lookup so their columns line up.
		Org org = new Org();
		if ( filtraOrg ){
			org.setIdOrg(idOrg);
		}
		
		ArrayList<Org> orgs = this.findByOthersFields(org, usuario);
		
		// Index 0 is blank so a 1-based month number picks its abbreviation directly.
		String[] meses = new String[]{"","Jan","Fev","Mar","Abr","Mai","Jun","Jul","Ago","Set","Out","Nov","Dez"};
		
		// Gross revenue is keyed per month and org ('MM/yyyy-id'), every other map per month only
		// ('MM/yyyy').
		Map<String, Double> mapReceitaBruta = getReceitaBruta(dataInicio, dataFim, sOrgs); 
		Map<String, Double> mapOutrasReceitas = getOutrasReceitas(dataInicio, dataFim, sOrgs); 
		
		// These maps start empty and the find methods below fill them in place; a month absent
		// from a map prints as 0.00 through numberFormat.
		Map<String, Double> mapEncargos = new HashMap<String, Double>();
		Map<String, Double> mapDescontos = new HashMap<String, Double>();
		Map<String, Double> mapAcordoNovo = new HashMap<String, Double>();
		Map<String, Double> mapAcordoAntigo = new HashMap<String, Double>();
		
		Map<String, Double> mapMensRecebidas = new HashMap<String, Double>();
		Map<String, Double> mapMensRecebidasAnt = new HashMap<String, Double>();
		
		Map<String, Double> mapBolsaFilIntegral = new HashMap<String, Double>();
		Map<String, Double> mapBolsaFilParcial = new HashMap<String, Double>();
		Map<String, Double> mapBolsaProuni = new HashMap<String, Double>();
		Map<String, Double> mapBolsaNaoFil = new HashMap<String, Double>();
		
		this.findAcordos(mapAcordoNovo, mapAcordoAntigo, dataInicio, dataFim, sOrgs);
		this.findJurosDescontos(mapDescontos, mapEncargos, dataInicio, dataFim, sOrgs);
		this.findMensalidadeRecebidas(mapMensRecebidas, mapMensRecebidasAnt, dataInicio, dataFim, sOrgs);
		this.findBolsas(mapBolsaFilIntegral, mapBolsaFilParcial, mapBolsaProuni, mapBolsaNaoFil, dataInicio, dataFim, sOrgs);
		
		// The two header rows must stay first, because the totals row skips exactly two rows.
		ArrayList<ReportGenericBean> arrBean = new ArrayList<ReportGenericBean>();
		ReportGenericBean linha1 = createLinha1GratuidadesQuality(dataInicio, filtraOrg, idOrg, usuario);
		ReportGenericBean linha2 = createLinha2GratuidadesQuality(filtraOrg, idOrg, usuario);
		arrBean.add(linha1);
		arrBean.add(linha2);
		
		// Opening balance for column 2 of the first month: open balance as of dataInicio, for
		// transactions with competence from dataInadimplenciaAcumulada up to the day before
		// dataInicio.
		Double inadimplenciaAcum = getSaldoInadimplencia5anos(dataInadimplenciaAcumulada, dataInicio, sOrgs);
		String inadimplenciaAcumFormatado = this.numberFormat(inadimplenciaAcum);
		int column = 1;
		// uma linha por mes do periodo; as chaves dos mapas seguem o formato MM/yyyy
		for (int i = 0; i <= rows; i++) {
			column = 1;
			// Month 3 of year Y gives '03/Y', the same text DATE_FORMAT '%m/%Y' returns in the
			// queries, so the map lookups match; months 10 to 12 need no padding.
			String key = (mes < 10 ? "0" + mes : mes) + "/" + ano ;
			ReportGenericBean linha = new ReportGenericBean();
			linha.setGrupo("3");
			linha.setColumnNum(column++, ""+meses[mes]);
			linha.setColumnNum(column++, inadimplenciaAcumFormatado);
			// One gross revenue column per org, in the same order as the header rows.
			for (Org org2 : orgs) {
				String key2 = (mes < 10 ? "0" + mes : mes) + "/" + ano + "-" + org2.getId_org();
				linha.setColumnNum(column++, this.numberFormat(mapReceitaBruta.get(key2)));				
			}
			linha.setColumnNum(column++, this.numberFormat(mapOutrasReceitas.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapEncargos.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapAcordoNovo.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapAcordoAntigo.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapDescontos.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapBolsaFilIntegral.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapBolsaFilParcial.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapBolsaProuni.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapBolsaNaoFil.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapMensRecebidas.get(key)));
			linha.setColumnNum(column++, this.numberFormat(mapMensRecebidasAnt.get(key)));
			
			// Closing balance of this month: open balances, as of the day after the month ends, of
			// active transactions due from the accumulated start month through this month.
			String inadimplenciaMes = this.numberFormat(new Double(this.getSaldoInadimplencia5anosNovo(dataInadimplenciaAcumulada, mesIni, mes, ano, sOrgs)));
			linha.setColumnNum(column++, inadimplenciaMes);
			// This month's closing balance becomes the next row's previous-month column, so only
			// the first row uses the opening balance computed before the loop.
			inadimplenciaAcumFormatado = inadimplenciaMes;
			
			arrBean.add(linha);
			mes++;
			// Month 12 rolls over to month 1 of the next year, so rows after a year end build
			// their keys with the new year.
			if (mes > 12) {
				mes = 1;
				ano++;
			}
		}
		try {
			// Sums columns 3 to column-2 over the data rows, skipping the two header rows. Column
			// 1, the carried balance in column 2 and the closing balance in the last column are
			// left out. With two orgs, the last column is 16 and column ends at 17, so columns 3
			// to 15 are totalled.
			ReportGenericBean linhaTotal = createLinhaTotalGratuidadesQuality(arrBean, 3, column-1, 2);
			linhaTotal.setGrupo("3");
			arrBean.add(linhaTotal);
		} catch (ParseException e) {
			e.printStackTrace();
			// A cell that fails to parse aborts the whole report as a GenericException.
			throw new GenericException(e);
		}
		
		return arrBean;
	}
	
	/**
	 * Formats with the default locale's number format. A null value, such as a month missing from
	 * a map, makes format throw; the caught exception leaves the '0.00' fallback.
	 */
	private String numberFormat(Object objeto){
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		String retorno = "0.00";
		try {
			retorno = numberFormat.format(objeto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retorno;
	}
	
	private void findBolsas(Map<String, Double> bolsaFilIntegral, 
			Map<String, Double> bolsaFilParcial, 
			Map<String, Double> bolsaProuni, 
			Map<String, Double> bolsaNaoFil, 
			Date dataInicio, Date dataFim, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Sums item values, negated, per due month, per flag telling whether the convenio is a 100
		// percent PERCENTUAL one (integral 1), and per financing type. coalesce turns a null type
		// into an empty string, so tipo is never null below. Only transactions that are active or
		// linked to an agreement cancellation, and not themselves tied to an agreement, are
		// counted.
		String query = "SELECT DATE_FORMAT(t.data_vencimento,'%m/%Y')  comp, "
				+ "ROUND(SUM(ti.valor*-1),2) valor_convenio, "
				+ "IF(c.tipo = 'PERCENTUAL' AND c.valor = 100, 1,0) integral, "
				+ "coalesce(c.tipo_financiamento,'') tipo_financiamento "
				+ "FROM tb_transacao t  "
				+ "INNER JOIN tb_transacao_item ti ON ti.id_transacao = t.id_transacao "
				+ "INNER JOIN tb_convenio c ON c.id_convenio = ti.id_convenio "
				+ "WHERE  1=1  "
				+ "AND t.data_vencimento BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
				+ "AND (t.status = 'ATIVO' OR t.id_acordo_financeiro_cancelamento IS NOT NULL)  "
				+ "AND t.id_acordo_financeiro IS NULL  "
				+ "AND t.id_org in (" + sOrgs + ") "
				+ "GROUP BY comp, integral, c.tipo_financiamento";
		
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			// One month can return several rows, one per integral flag and type, so each branch
			// adds to what its map already holds. Types matching no branch, such as
			// NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS or an empty type, are not counted here.
			while( rs.next() ){
				String key = rs.getString("comp");
				String tipo = rs.getString("tipo_financiamento");
				Double valor;
				// Branch order decides the bucket: a type containing PROUNI lands in PROUNI even
				// if a later test would also match it.
				if (tipo.contains("PROUNI")){
					valor = bolsaProuni.get(key);
					valor = (valor == null ? rs.getDouble("valor_convenio") : rs.getDouble("valor_convenio") + valor.doubleValue());
					bolsaProuni.put(key, valor);
				} else if (tipo.contains("NAO_REEMBOLSAVEL_IES") && rs.getString("integral").equals("1")){
					valor = bolsaFilIntegral.get(key);
					valor = (valor == null ? rs.getDouble("valor_convenio") : rs.getDouble("valor_convenio") + valor.doubleValue());
					bolsaFilIntegral.put(key, valor);					
				} else if (tipo.contains("NAO_REEMBOLSAVEL_IES") && rs.getString("integral").equals("0")){
					valor = bolsaFilParcial.get(key);
					valor = (valor == null ? rs.getDouble("valor_convenio") : rs.getDouble("valor_convenio") + valor.doubleValue());
					bolsaFilParcial.put(key, valor);					
				} else if (tipo.startsWith("NAO_REEMBOLSAVEL_OUTROS")){
					valor = bolsaNaoFil.get(key);
					valor = (valor == null ? rs.getDouble("valor_convenio") : rs.getDouble("valor_convenio") + valor.doubleValue());
					bolsaNaoFil.put(key, valor);					
				}
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			// fecharConsulta closes the result set again and then the connection, on success and
			// on failure alike.
			fecharConsulta(tx, rs);
		}
		
	}

	private void findMensalidadeRecebidas(Map<String, Double> mensRecebidas,
			Map<String, Double> mensRecebidasAnt,
			Date dataInicio, Date dataFim, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Receipts are grouped by receipt month and split by comparing yyyymm numbers. A receipt
		// in or after the due month counts as received; one before it counts as anticipated. For
		// example, a receipt in month 3 for a bill due in month 5 of the same year is anticipated.
		String query = "SELECT DATE_FORMAT(tr.data_recebimento,'%m/%Y') comp, "
			+ "ROUND(SUM( IF( CAST(DATE_FORMAT(tr.data_recebimento,'%Y%m') AS SIGNED) >= CAST(DATE_FORMAT(t.data_vencimento,'%Y%m') AS SIGNED) , tr.valor_recebido ,0)),2) mensalidades_recebidas, "
			+ "ROUND(SUM( IF( CAST(DATE_FORMAT(tr.data_recebimento,'%Y%m') AS SIGNED) < CAST(DATE_FORMAT(t.data_vencimento,'%Y%m') AS SIGNED) , tr.valor_recebido ,0)),2) mensalidades_antecipadas "
			+ " FROM tb_transacao t INNER JOIN tb_transacao_recebimento tr ON tr.id_transacao = t.id_transacao and tr.status = 'ATIVO' "
			+ "WHERE "
			+ " tr.data_recebimento BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
			+ "AND t.id_org in (" + sOrgs + ") "
			+ "GROUP BY comp";
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			while( rs.next() ){
				String key = rs.getString("comp");
				mensRecebidas.put(key, rs.getDouble("mensalidades_recebidas"));
				mensRecebidasAnt.put(key, rs.getDouble("mensalidades_antecipadas"));
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		
	}

	private void findAcordos(Map<String, Double> valorNovo,
			Map<String, Double> valorAntigo,
			Date dataInicio, Date dataFim, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Per agreement month, new installments use total, or valor_final_acordo when total is 0;
		// the amount written off through agreements is total_valor_original.
		String query = "SELECT DATE_FORMAT(af.data_acordo,'%m/%Y')  comp, "
			+ "ROUND(SUM(if(af.total=0, af.valor_final_acordo, af.total)),2)  valorNovo, "
			+ "ROUND(SUM(af.total_valor_original),2)  valorAntigo "
			+ "FROM tb_acordo_financeiro af  WHERE af.data_acordo BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
			+ "AND af.id_org in (" + sOrgs + ") "
			+ "GROUP BY comp";
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			while( rs.next() ){
				String key = rs.getString("comp");
				valorNovo.put(key, rs.getDouble("valorNovo"));
				valorAntigo.put(key, rs.getDouble("valorAntigo"));
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
	}

	private void findJurosDescontos(Map<String, Double> descontos,
			Map<String, Double> encargos,
			Date dataInicio, Date dataFim, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// First pass: charges and discounts from receipts, grouped by receipt month.
		String query = "SELECT DATE_FORMAT(tr.data_recebimento,'%m/%Y')  comp, "
			+ "ROUND(sum(tr.valor_encargos),2) encargos, "
			+ "ROUND(SUM(tr.valor_descontos),2) descontos "
			+ "FROM tb_transacao_recebimento tr, tb_transacao t "
			+ "WHERE tr.data_recebimento BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
			+ "AND t.id_transacao = tr.id_transacao "
			+ "AND t.id_org in (" + sOrgs + ") "
			+ "GROUP BY comp";
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			while( rs.next() ){
				String key = rs.getString("comp");
				encargos.put(key, rs.getDouble("encargos"));
				descontos.put(key, rs.getDouble("descontos"));
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		// soma aos descontos os convenios externos de transacoes pagas ate o vencimento
		query = "SELECT DATE_FORMAT(t.data_vencimento,'%m/%Y')  comp, "
				+ "ROUND(SUM(ti.valor*-1),2) valor_convenio "
				+ "FROM tb_transacao t  "
				+ "INNER JOIN tb_transacao_item ti ON ti.id_transacao = t.id_transacao "
				+ "INNER JOIN tb_convenio c ON c.id_convenio = ti.id_convenio "
				+ "WHERE  1=1  "
				+ "AND t.data_vencimento BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
				+ "AND (t.status = 'ATIVO' OR t.id_acordo_financeiro_cancelamento IS NOT NULL)  "
				+ "AND t.id_acordo_financeiro IS NULL  "
				+ "AND c.tipo_financiamento in ('NAO_REEMBOLSAVEL_ENTIDADES_EXTERNAS','') "
				+ "AND t.id_org in (" + sOrgs + ") "
				+ "AND t.id_transacao in (select tr.id_transacao from tb_transacao_recebimento tr where tr.data_recebimento <= t.data_vencimento ) "
				+ "GROUP BY comp";
		// A new transaction is needed because the first one was closed in its finally block. This
		// second query groups by due month, not receipt month, and counts only transactions with
		// some receipt on or before their due date.
		tx = DataModulo.newTransaction();
		rs = null;
		try {
			rs = tx.executeQuery(query);
			// Adds to the month's discount from the first pass, starting from 0 when that pass
			// found nothing for the month.
			while( rs.next() ){
				String key = rs.getString("comp");
				Double desconto = descontos.get(key);
				descontos.put(key, (desconto == null ? 0d : desconto.doubleValue())+rs.getDouble("valor_convenio"));
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		
	}

	private void fecharConsulta(Transaction tx, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			tx.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ids, separados por virgula, de todas as orgs do mesmo cliente da org informada
	private String getStringIdOrgs(Integer idOrg) throws GenericException {
		WeakHashMap<String, Long> mapNomeOrg = new WeakHashMap<String, Long>();
		// '-1' remains the result when no org is found, which gives 'in (-1)' in later filters.
		// The first id replaces it and later ids are appended after commas, so ids 4 and 7 give
		// '4,7'.
		String sOrgs = "-1";
		String query = "select o2.id_org from tb_org o2, tb_org o where o2.id_cliente = o.id_cliente and o.id_org in (" + idOrg +")";
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			while( rs.next() ){
				if (sOrgs.equals("-1")){
					sOrgs = String.valueOf ( rs.getInt("id_org") );
				} else {
					sOrgs += "," + String.valueOf ( rs.getInt("id_org") );
				}
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Returning here still runs the finally block, which closes the connection.
			return sOrgs;
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
	}

	private Map<String, Double> getReceitaBruta(
			Date dataInicio,
			Date dataFim, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, Double> retorno = new HashMap<String, Double>();
		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		// Gross revenue per org and competence month, counting credit operations ('+') only. The
		// two reference types that getOutrasReceitas counts are excluded, so the two figures split
		// the same transactions between them.
		String query = "SELECT t.id_org, "
				+ "DATE_FORMAT(t.data_competencia,'%m/%Y')  comp, "
				+ "ROUND(SUM(t.valor_original),2) receita_bruta "
				+ "FROM tb_transacao t WHERE "
				+ "1=1   "
				+ "AND t.data_competencia BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
				+ "AND (t.status = 'ATIVO' OR t.id_acordo_financeiro_cancelamento IS NOT NULL) "
				+ "AND t.id_acordo_financeiro IS NULL "
				+ "and t.tipo_referencia not in ('INSCRICAO_VESTIBULAR','SOLICITACAO_REQUERIMENTO') "
				+ "and t.operacao = '+' "
				+ "AND t.id_org in (" + sOrgs + ") "
				+ "GROUP BY t.id_org, comp ";
		
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			while( rs.next() ){
				// The key format 'MM/yyyy-id_org' is rebuilt as key2 in the report loop.
				String key = rs.getString("comp") + "-" + rs.getString("id_org");
				retorno.put(key, rs.getDouble("receita_bruta"));
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		
		return retorno;
	}
	
	private Map<String, Double> getOutrasReceitas(
			Date dataInicio,
			Date dataFim, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Map<String, Double> retorno = new HashMap<String, Double>();
		// The inner query already returns one row per month, so the outer grouping sums a single
		// value per month.
		String query = "select x.comp, sum(x.receita) receita "
				+ "FROM ("
				+ "SELECT DATE_FORMAT(t.data_competencia,'%m/%Y')  comp, "
				+ "ROUND(SUM(t.valor_original),2) receita "
				+ "FROM tb_transacao t WHERE "
				+ "1=1 "
				+ "and t.tipo_referencia in ('INSCRICAO_VESTIBULAR','SOLICITACAO_REQUERIMENTO') "
				+ "and t.operacao = '+' "
				+ "AND t.data_competencia BETWEEN '" + format.format(dataInicio) +"' AND '" + format.format(dataFim) +"' "
				+ "AND (t.status = 'ATIVO' OR t.id_acordo_financeiro_cancelamento IS NOT NULL) "
				+ "AND t.id_acordo_financeiro IS NULL "
				+ "AND t.id_org in (" + sOrgs + ") "
				+ "GROUP BY comp) x GROUP BY x.comp";
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			while( rs.next() ){
				String key = rs.getString("comp");
				retorno.put(key, rs.getDouble("receita"));
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		
		return retorno;
	}
	
	private Double getSaldoInadimplencia5anos(int mesIni, int mes, int ano, String sOrgs) throws GenericException {
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(ano, mes-1, 1);
		String dataIni = ano + "-" + (mesIni < 10 ? "0" + mesIni : mesIni) + "-" + "01";
		String dataSaldo = ano + "-" + (mes < 10 ? "0" + mes : mes) + "-" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String comp = ("" + ano) + (mes < 10 ? "0" + mes : mes);
		
		Double retorno = null;
		String query = "SELECT ROUND(SUM(f_calcula_saldo_transacao(t.id_transacao, date_add('" + dataSaldo  + "',interval 1 day) ,1)),2) saldo "
				+ "FROM tb_transacao t "
				+ "WHERE 1=1 "
				+ "AND CAST(DATE_FORMAT(t.data_vencimento,'%Y%m') AS SIGNED) = CAST('" + comp + "'  AS SIGNED) "
				+ "AND t.status = 'ATIVO' AND t.id_org in (" + sOrgs + ")"
				+ " HAVING saldo > 0";
		
		Transaction tx = DataModulo.newTransaction();
		try {
			ResultSet rs = tx.executeQuery(query);
			rs.next();
			retorno = rs.getDouble("saldo");
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		}
		
		return retorno;
	}

	/**
	 * Open balance as of the day after month/ano ends, for active transactions due from
	 * dataInadimplenciaAcumulado's month through month/ano, with both ends compared as yyyymm
	 * integers.
	 */
	private Double getSaldoInadimplencia5anosNovo(Date dataInadimplenciaAcumulado, int mesIni, int mes, int ano, String sOrgs) throws GenericException {
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String dataInadimpAcumulado = format.format(dataInadimplenciaAcumulado);
		
		Calendar calendar = Calendar.getInstance();
		// Calendar months are 0-based, hence mes-1. getActualMaximum gives the month's last day,
		// such as 30 for month 4, and date_add in the query moves the balance date one day past
		// it.
		calendar.set(ano, mes-1, 1);
		String dataIni = ano + "-" + (mesIni < 10 ? "0" + mesIni : mesIni) + "-" + "01";
		String dataSaldo = ano + "-" + (mes < 10 ? "0" + mes : mes) + "-" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// comp is yyyymm; month 4 gives the four-digit year followed by '04'.
		String comp = ("" + ano) + (mes < 10 ? "0" + mes : mes);
		
		Double retorno = null;
		String query = "SELECT ROUND(SUM(f_calcula_saldo_transacao(t.id_transacao, date_add('" + dataSaldo  + "',interval 1 day),0)),2) saldo "
				+ "FROM tb_transacao t "
				+ "WHERE 1=1 "
				+ "AND CAST(DATE_FORMAT(t.data_vencimento,'%Y%m') AS SIGNED) BETWEEN CAST(DATE_FORMAT('" +dataInadimpAcumulado + "','%Y%m') AS SIGNED) AND CAST('" + comp + "' AS SIGNED) "
				+ "AND t.status = 'ATIVO' AND t.id_org in (" + sOrgs + ")"
				+ " HAVING saldo > 0";
		
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			// sem linha quando o saldo nao e positivo
			if (rs.next()) {
				retorno = rs.getDouble("saldo");
			} else {
				retorno = 0d;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		
		return retorno;
	}

	/**
	 * Balance as of dataInicio itself, for active transactions whose competence date lies between
	 * dataInadimplenciaAcumulado and the day before dataInicio. Unlike the monthly variant, this
	 * one filters by competence date rather than due date.
	 */
	private Double getSaldoInadimplencia5anos(Date dataInadimplenciaAcumulado, Date dataInicio, String sOrgs) throws GenericException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String data = format.format(dataInicio);
		String dataInadimpAcumulado = format.format(dataInadimplenciaAcumulado);
		
		Double retorno = null;
		String query = "SELECT ROUND(SUM(f_calcula_saldo_transacao(t.id_transacao, '" + data  + "',0)),2) saldo "
				+ "FROM tb_transacao t "
				+ "WHERE 1=1 "
				+ "AND t.data_competencia BETWEEN '" + dataInadimpAcumulado + "' AND DATE_SUB('" + data + "', INTERVAL 1 DAY) "
				+ "AND t.status = 'ATIVO' AND t.id_org in (" + sOrgs + ")"
				+ " HAVING saldo > 0";
		
		Transaction tx = DataModulo.newTransaction();
		ResultSet rs = null;
		try {
			rs = tx.executeQuery(query);
			// sem linha quando o saldo nao e positivo
			if (rs.next()) {
				retorno = rs.getDouble("saldo");
			} else {
				retorno = 0d;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (SQLException e) {
			throw new GenericException(e);
		} finally {
			fecharConsulta(tx, rs);
		}
		
		return retorno;
	}

	/**
	 * Builds the sign row: '(=)' over both balance columns, '(+)' over each org revenue and the
	 * next three income columns, '(-)' over the eight deduction columns. The first cell holds the
	 * start month as MM/yyyy.
	 */
	private ReportGenericBean createLinha1GratuidadesQuality(Date dataInicio,
			boolean filtraOrg, Integer idOrg, Usuario usuario) throws RemoteException, GenericException {
		int column = 1;
		SimpleDateFormat format = new SimpleDateFormat("MM/yyyy");
		ReportGenericBean linha = new ReportGenericBean();
		linha.setGrupo("1");
		linha.setColumnNum(column++, format.format(dataInicio));
		linha.setColumnNum(column++, "(=)");
		Org org = new Org();
		if ( filtraOrg ){
			org.setIdOrg(idOrg);
		}
		
		// Repeats the report's org lookup so the number of '(+)' cells equals the number of org
		// columns in the data rows.
		ArrayList<Org> orgs = this.findByOthersFields(org, usuario);
		for (Org org2 : orgs) {
			linha.setColumnNum(column++, "(+)");
		}
		linha.setColumnNum(column++, "(+)");		
		linha.setColumnNum(column++, "(+)");
		linha.setColumnNum(column++, "(+)");		
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(-)");
		linha.setColumnNum(column++, "(=)");
		return linha;
	}
	
	/**
	 * Column titles follow the order in which the data rows fill their cells; each org title drops
	 * the 'ESIC - ' prefix from the org description.
	 */
	private ReportGenericBean createLinha2GratuidadesQuality(boolean filtraOrg, Integer idOrg, Usuario usuario) throws RemoteException, GenericException {
		int column = 1;
		ReportGenericBean linha = new ReportGenericBean();
		linha.setGrupo("2");
		linha.setColumnNum(column++, "Competência");
		linha.setColumnNum(column++, "Saldo inadim. acomulada mês anterior");
		Org org = new Org();
		if ( filtraOrg ){
			org.setIdOrg(idOrg);
		}
		ArrayList<Org> orgs = this.findByOthersFields(org, usuario);
		for (Org org2 : orgs) {
			linha.setColumnNum(column++, "Receita Bruta " + org2.getDescricao().replaceAll("ESIC - ", "") + "*");
		}
		linha.setColumnNum(column++, "Outras Receitas");		
		linha.setColumnNum(column++, "Juros e Multas Recebidas");		
		linha.setColumnNum(column++, "Novas parcelas através de Acordo");
		linha.setColumnNum(column++, "Baixas Através de Acordos");
		linha.setColumnNum(column++, "Descontos de qualquer natureza");
		linha.setColumnNum(column++, "A) Bolsas de estudos Filantrópicas INTEGRAIS");
		linha.setColumnNum(column++, "B) Bolsas de estudos Filantrópicas PARCIAIS");
		linha.setColumnNum(column++, "C) PROUNI");
		linha.setColumnNum(column++, "D) Bolsas de Estudos NÃO Filantrópicas");
		linha.setColumnNum(column++, "Mensalidades efetivamente recebidas");
		linha.setColumnNum(column++, "Mensalidades antecipadas efetivamente recebidas");
		linha.setColumnNum(column++, "Saldo Inadim. acumulada mês atual");
		return linha;
	}
	
	/**
	 * Adds up, column by column, every row after the first ignoreRows, for columns colIni up to
	 * but not including colFim. Each cell and the running total are parsed with the locale number
	 * format, with blanks counting as 0, then summed and reformatted. Under a comma-decimal
	 * locale, '1,5' plus '2' gives '3,5'. Columns outside the range stay unset in the totals row.
	 */
	private ReportGenericBean createLinhaTotalGratuidadesQuality(ArrayList<ReportGenericBean> linhas, int colIni, int colFim, int ignoreRows) throws ParseException {
		ReportGenericBean linhaTotal = new ReportGenericBean();
		NumberFormat formatador = NumberFormat.getNumberInstance();
		int row = 1;
		for (ReportGenericBean linha : linhas) {
			if ( row <= ignoreRows ){
				row++;
				continue;
			}
			for (int i = colIni; i < colFim; i++) {
				String sValor = linha.getColumnNum(i);
				String sTotal = linhaTotal.getColumnNum(i);
				
				if (sValor == null || sValor.isEmpty()){
					sValor = "0";
				}
				if (sTotal == null || sTotal.isEmpty()){
					sTotal = "0";
				}
				
				Number valor = formatador.parse(sValor);
				Number total = formatador.parse(sTotal);
				
				linhaTotal.setColumnNum(i, formatador.format(valor.doubleValue() + total.doubleValue()));
			}
			row++;
		}
		return linhaTotal;
	}

	/**
	 * Reads the latest data_atualizado from tb_gratuidades_analitico inside a transaction.
	 */
	@Override
	public Date getDataUltimoProcessamentoGratuidades() throws GenericException, RemoteException {
		Date retorno = null;
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			ResultSet rs = trx.executeQuery("select max(data_atualizado) data_atualizado from tb_gratuidades_analitico limit 1");
			// MAX without grouping returns one row, holding null when the table is empty, so this
			// branch returns from inside the try. The commit below runs only when no row comes
			// back, and the finally block closes the connection in either case.
			if (rs.next()){
				retorno = rs.getDate("data_atualizado");
				try {
					rs.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				return retorno;
			}
			try {
				rs.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			trx.commitTransaction();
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
		} finally{
			// A failure while closing the connection is rethrown too, replacing any result or
			// exception already on its way out.
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}			
		}
		return retorno;
	}	

}
