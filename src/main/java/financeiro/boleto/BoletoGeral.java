/*
 * Selects boletos with their payer, cedente and bank account data, narrows the rows with filters
 * taken from a parameter map, and turns each row into a JBoletoBean for the jboleto bank layouts.
 * getParameters must run before getQuery, because it fills the filter fields that getQuery reads.
 * Both getReportAsObject and calcCodigoBarras make that call, so each one overwrites the
 * instance's filter state. getReportAsObject also draws a bar code image for each row and returns
 * a BoletoRest filled from the last row read. calcCodigoBarras runs the same query inside a
 * transaction for a single boleto and returns only its bar code string.
 */
package financeiro.boleto;

import base.gui.reports.pdf.AbstractReportInterface;
import base.gui.reports.pdf.IInstrucao;
import base.persistencia.tables.permissoes.Usuario;
import base.persistencia.tables.reports.ReportsUsuario;
import base.security.SystemLogs;
import base.util.validate.Validate;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.BarcodeInter25;

import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.api.financeiro.BoletoContentRest;
import financeiro.persistencia.tables.api.financeiro.BoletoRest;

import java.awt.Color;
import java.awt.Image;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.Banco;
import org.jboleto.JBoleto;
import org.jboleto.JBoletoBean;

import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.log.formatter.query.Formatter;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Instances hold mutable filter state in the protected fields below, and each getParameters call
 * overwrites it. Two overlapping calls on one instance would therefore read each other's filters.
 */
public class BoletoGeral extends AbstractReportInterface implements Serializable {  
	
	/**
	 * These are the keys of the parameter map that getParameters reads. A key's value can differ
	 * from the constant's name, so callers should use the constants rather than literal strings.
	 */
	public static String P_ID_ORG = "P_ID_ORG";
	public static String P_ID_USUARIO = "P_ID_USUARIO";
	public static String P_DATA_INICIO = "P_DATA_INICIO";
	public static String P_DATA_FIM = "P_DATA_FIM";
	public static String P_ID_BOLETOS = "P_ID_BOLETOS";
	public static String P_TIPO_TRANSACAO = "P_TIPO_TRANSACAO";
	public static String P_ID_METODO_RECEBIMENTO = "P_ID_METODO_RECEBIMENTO";
	/**
	 * The value is "P_ALUNO_NOME", not the constant's name, so the map entry must use that string.
	 */
	public static String P_NOME_PAGADOR = "P_ALUNO_NOME";
	public static String P_ID_PAGADOR = "P_ID_PAGADOR";	
	public static String P_TIPO_PAGADOR = "P_TIPO_PAGADOR";
	public static String P_NAO_CONTEM_REMESSA = "P_NAO_CONTEM_REMESSA";
	public static String P_CONTEM_RATEIO = "P_CONTEM_RATEIO";
	public static String P_ID_REFERENCIA = "P_ID_REFERENCIA";
	public static String P_TIPO_REFERENCIA = "P_TIPO_REFERENCIA";
	public static String P_DATA_EMISSAO_INICIO = "P_DATA_EMISSAO_INICIO";
	public static String P_DATA_EMISSAO_FIM = "P_DATA_EMISSAO_FIM";	
	public static String P_SOMENTE_COM_ENDERECO = "P_SOMENTE_COM_ENDERECO";
	public static String P_SOMENTE_COM_CPFCNPJ = "P_SOMENTE_COM_CPFCNPJ";
	public static String P_SOMENTE_REMESSA_ALTERACAO = "P_SOMENTE_REMESSA_ALTERACAO";
	public static String P_SOMENTE_SEM_BOLETO_ARQUIVO = "P_SOMENTE_SEM_BOLETO_ARQUIVO";

	
	/**
	 * Filter values come from the parameter map, and null turns a filter off. The Integer flags
	 * (naoContemRemessa, contemRateio and the somente* fields) take effect only when they equal 1;
	 * any other value, such as 0, acts like null.
	 */
	protected Integer idOrg;
	protected Integer idUsuario;
	protected String dataInicio;
	protected String dataFim;
	protected String dataEmissaoInicio;
	protected String dataEmissaoFim;
	protected String idBoletos;
	protected String tipoTransacao;
	protected Integer idMetodoRecebimento;
	protected Integer idPagador;
	protected String tipoPagador;
	protected String nomePagador;
	protected Integer naoContemRemessa;
	protected Integer contemRateio;
	protected Integer idReferencia;
	protected String tipoReferencia;
	protected Integer somenteComCPFCNPJ;
	protected Integer somenteComEndereco;
	protected Integer somenteRemessaAlteracao;
	protected Integer somenteSemBoletoArquivo;
	/**
	 * Read from the key P_STATUS. When it is null or empty, getQuery restricts the rows to status
	 * ABERTO instead of dropping the status filter.
	 */
	protected String status;
	/**
	 * Read from the literal key P_SOMENTE_SEM_REMESSA_CANCELAMENTO, which has no constant.
	 */
	protected Integer somenteSemRemessaCancelamento;
		
	/**
	 * Builds only an output file name from the current calendar fields plus ".pdf". It does not
	 * read the directory, report, map, connection or user arguments.
	 */
	@Override
	public String iniciar(String diretorio, ReportsUsuario ru, Map parametros, Connection conexao, Usuario usuario) throws GenericException {
		String fileName = "";
		Calendar calendar = Calendar.getInstance();
		fileName += calendar.get(Calendar.DAY_OF_MONTH)+calendar.get(Calendar.MONTH)+calendar.get(Calendar.YEAR)+calendar.get(Calendar.HOUR_OF_DAY)+calendar.get(Calendar.MINUTE)+calendar.get(Calendar.SECOND);
		fileName += ".pdf";
		return fileName;
	}

	/**
	 * Runs the filtered query, builds one JBoletoBean per row with its bank-specific formatting
	 * and bar code image, and returns a BoletoRest. It throws GenericException for a null or empty
	 * map, a missing user id, rows from more than one receiving method, and any failure in the
	 * loop, which the final catch wraps.
	 */
	public Object getReportAsObject(Map parametros, Connection conexao, Usuario usuario) throws GenericException {
		// An empty map is refused here, although getParameters would accept it and yield an
		// unfiltered query over every open boleto.
		if (parametros==null || parametros.isEmpty()) {
			throw new GenericException("Nenhum código de boleto informado para o processamento");
		}
		if (usuario==null || usuario.getIdUsuario()==null) {
			throw new GenericException("Nenhum usuário informado para o processamento");
		}
		SystemLogs.println("iniciar(+)");
		// Stored on the instance before the query runs; setDadosBean also receives it as an
		// argument.
		this.usuario = usuario;
		
		// Called outside the try, so a bad number in the map escapes as the RuntimeException from
		// getParameters rather than a GenericException.
		this.getParameters(parametros);
		
    	ResultSet rs = null;
    	Statement stat = null;
    	
		try {			
			stat = conexao.createStatement();
			String query = getQuery(); 
			LogController.getInstance().print(new Formatter(query).format());
			rs = stat.executeQuery(query);
			
			// Set before the loop so that, when there are zero rows, the content below is built
			// from this empty bean and banco stays null, which gives a null bar code.
			JBoletoBean jBoletoBean = new JBoletoBean("");
			String classeBanco = null;
			Banco banco = null;
			
			ArrayList<JBoletoBean> boletosBeans = new ArrayList<JBoletoBean>();
			Integer idMetodoRecebimento = null;				
			
			while (rs.next()) {				
				// Must be set before setDadosBean, which splits this shared field on '#' into the
				// five instruction lines. A boleto with no instructions gets NULL from
				// group_concat, and all five lines become empty.
				strInstrucoes = rs.getString("instrucoes");
		    				
				Integer banco_numero =  rs.getInt("banco_numero");
				classeBanco = rs.getString("classe_banco");
		        
				// getInt returns 0 for SQL NULL, so the first row always gives idMetodoRecebimento
				// a non-null value and every later row is compared with it. For example, with ids
				// 5, 5 and 7, the third row throws.
				Integer idMr = rs.getInt("id_metodo_recebimento");
				if (idMetodoRecebimento==null) {
					idMetodoRecebimento = idMr;
				}
				// The resources are closed here and again in finally; closing an already closed
				// JDBC ResultSet or Statement does nothing. The exception thrown below is caught
				// by the outer catch and rethrown wrapped in another GenericException.
				if (idMetodoRecebimento!=null && !idMetodoRecebimento.equals(idMr)) {
					try {
						rs.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						stat.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					throw new GenericException("Não é possivel visualizar boletos de Cendente/Metodo Recebimento diferentes");
				}
				
				// Each row gets a fresh bean, because every bean is kept in boletosBeans.
				jBoletoBean = new JBoletoBean("");

				setDadosBean(jBoletoBean,rs, usuario);
				
				// Picks the bank layout from banco_numero and classe_banco. If it returns null,
				// the bean has no formatted fields or bar code image, but it is still added to the
				// list.
				banco = JBoleto.getInstanceBanco(jBoletoBean,banco_numero, classeBanco);
				if(banco!=null){
					jBoletoBean.setCarteiraFormatted(banco.getCarteiraFormatted());
					// getValorBoleto holds the text written by setDadosBasico, for example
					// "150.5", which is parsed back to a Double for formatter.
					jBoletoBean.setValorBoletoFormatted(formatter.format(new Double(jBoletoBean.getValorBoleto())));
					// For bank numbers 104 and 756 the printed bank code always ends in "-0".
					// Every other number gets the digit returned by getDigitoCodigoBarras after
					// the hyphen.
					if(banco.getNumero()!=null && (banco.getNumero().equals("104") || banco.getNumero().equals("756"))){
						jBoletoBean.setBancoFormatted(banco.getNumero()+"-0");
					}
					else{
						jBoletoBean.setBancoFormatted(banco.getNumero()+"-"+jBoletoBean.getDigitoCodigoBarras(banco.getNumero()));
					}
					jBoletoBean.setAgenciaCendenteFormatted(banco.getAgenciaCodCedenteFormatted());
					jBoletoBean.setNossoNumeroFormatted(banco.getNossoNumeroFormatted());
					jBoletoBean.setLinhaDigitavelFormatted(banco.getLinhaDigitavel());
					// Draws an iText Interleaved 2 of 5 symbol with 46-point bars, a narrow bar
					// width of 0.73 and wide bars three times as wide. The null font means no
					// human-readable text is drawn under the bars.
					BarcodeInter25 code = new BarcodeInter25();
					System.out.println("######## codigo de barras "+banco.getCodigoBarras()+"  -   digitos = "+banco.getCodigoBarras().length());
					code.setCode(banco.getCodigoBarras());
					code.setExtended(true);
					code.setTextAlignment(Element.ALIGN_LEFT);					
					code.setBarHeight(46f);
					code.setFont(null);
					code.setX(.73f);
					code.setN(3f);
					// Rendered as a black-on-white AWT image and stored on the bean for the
					// printed layout.
					Image imgCodigoBarras = code.createAwtImage(Color.BLACK, Color.WHITE);
					jBoletoBean.setImgCodigoBarras(imgCodigoBarras);					
				}
				boletosBeans.add(jBoletoBean);
			}
			
			// Filled from jBoletoBean, which holds the last row read after the loop, so with
			// several boletos the content describes the last one.
			BoletoContentRest cont = new BoletoContentRest();
			
			cont.setDataVencimento(jBoletoBean.getDataVencimento());
			cont.setNomeSacado(jBoletoBean.getNomeSacado());
			cont.setCpfSacado(jBoletoBean.getCpfSacado());
			cont.setCnpjSacado(jBoletoBean.getCnpjSacado());
			cont.setEnderecoSacado(jBoletoBean.getEnderecoSacado());
			cont.setCepSacado(jBoletoBean.getCepSacado());
			cont.setBairroSacado(jBoletoBean.getBairroSacado());
			cont.setCidadeSacado(jBoletoBean.getCidadeSacado());
			cont.setUfSacado(jBoletoBean.getUfSacado());
			cont.setCurso(jBoletoBean.getCurso());
			cont.setInfoComplementar2(jBoletoBean.getInfoComplementar2());
			cont.setInstrucao1(jBoletoBean.getInstrucao1());
			cont.setInstrucao2(jBoletoBean.getInstrucao2());
			cont.setInstrucao3(jBoletoBean.getInstrucao3());
			cont.setInstrucao4(jBoletoBean.getInstrucao4());
			cont.setInstrucao5(jBoletoBean.getInstrucao5());
			cont.setNoDocumento(jBoletoBean.getNoDocumento());
			cont.setDataDocumento(jBoletoBean.getDataDocumento());
			cont.setEspecieDocumento(jBoletoBean.getEspecieDocumento());
			cont.setAceite(jBoletoBean.getAceite());
			cont.setDataProcessamento(jBoletoBean.getDataProcessamento());
			cont.setCarteiraFormatted(jBoletoBean.getCarteiraFormatted());
			cont.setValorBoletoFormatted(jBoletoBean.getValorBoletoFormatted());
			cont.setCedente(jBoletoBean.getCedente());
			cont.setAgenciaCedenteFormatted(jBoletoBean.getAgenciaCendenteFormatted());
			cont.setCodigoCedente(jBoletoBean.getCodCliente());
			cont.setLocalPagamento(jBoletoBean.getLocalPagamento());
			cont.setBancoFormatted(jBoletoBean.getBancoFormatted());
			cont.setNossoNumeroFormatted(jBoletoBean.getNossoNumeroFormatted());
			cont.setLinhaDigitavelFormatted(jBoletoBean.getLinhaDigitavelFormatted());
			cont.setUnidadeCedente(jBoletoBean.getUnidadeCedente());
			cont.setEnderecoCedente(jBoletoBean.getEnderecoCedente());
			cont.setUfEnderecoCedente(jBoletoBean.getUfEnderecoCedente());
			cont.setCepEnderecoCedente(jBoletoBean.getCepEnderecoCedente());
			cont.setCnpjCedente(jBoletoBean.getCnpjCedente());
			cont.setLocalPagamento2(jBoletoBean.getLocalPagamento2());
			// banco is null when there were no rows or the last row had no bank layout, and then
			// the bar code is null.
			cont.setCodigoBarras(banco!=null?banco.getCodigoBarras():null);
			
			BoletoRest br = new BoletoRest();
			br.setContent(cont);
			
			return br;

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		} finally {
			// rs or stat stays null if createStatement or executeQuery failed. The resulting
			// NullPointerException is caught and printed, so the first exception is not masked.
			try {	
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {	
				stat.close();
			} catch (Exception e) {
					e.printStackTrace();
			}	
		}
	}	
	
	/**
	 * The fields of a row of getQuery that the bank layout reads for the bar code and the digitable
	 * line: account, wallet, nosso número, cedente code, value and dates.
	 */
	public void setDadosBasico(JBoletoBean bean, ResultSet rs, Usuario usuario) throws SQLException {
		bean.setAgencia(rs.getString("agencia"));
		bean.setContaCorrente(rs.getString("conta"));
		bean.setCarteira(rs.getString("carteira"));
		bean.setNossoNumero(rs.getString("nosso_numero"));
		bean.setCodCliente(rs.getString("codigo_cedente"));
		// getDouble returns 0.0 for SQL NULL, so a missing value becomes "0.0", while 150.5
		// becomes "150.5".
		bean.setValorBoleto(String.valueOf(rs.getDouble("valor_boleto")));
		bean.setDataVencimento(DateUtil.getDataDDMMYYYY(rs.getDate("data_vencimento")));
		bean.setDataDocumento(DateUtil.getDataDDMMYYYY(rs.getDate("data_documento")));
		// The processing date is the current date, not a column value.
		bean.setDataProcessamento(DateUtil.getDataDDMMYYYY());
		// The boleto id also serves as the document number.
		bean.setNoDocumento(rs.getString("id_boleto"));
	}

	/**
	 * setDadosBasico plus what the printed boleto shows: payer, cedente, places of payment and the
	 * row's instructions, which strInstrucoes holds joined with '#'.
	 */
	public void setDadosBean(JBoletoBean bean, ResultSet rs, Usuario usuario) throws SQLException {
		setDadosBasico(bean, rs, usuario);
		bean.setEspecieDocumento(rs.getString("especie_documento"));
		bean.setLocalPagamento(rs.getString("local_pagamento_1"));
		bean.setLocalPagamento2(rs.getString("local_pagamento_2"));
		bean.setCedente(rs.getString("cedente"));
		bean.setUnidadeCedente(rs.getString("unidade_cedente"));
		bean.setEnderecoCedente(rs.getString("endereco_cedente"));
		bean.setUfEnderecoCedente(rs.getString("uf_endereco_cedente"));
		bean.setCepEnderecoCedente(rs.getString("cep_endereco_cedente"));
		bean.setCnpjCedente(rs.getString("cnpjCedente"));
		bean.setNomeSacado(rs.getString("nome_sacado"));
		bean.setCpfSacado(rs.getString("cpf"));
		bean.setCnpjSacado(rs.getString("cnpj"));
		// Joins street, number and complement. "Rua A", "10" and "Apto 2" give "Rua A, 10 - Apto
		// 2"; a null street with number 10 gives ", 10".
		String endereco = rs.getString("sacado_logradouro") == null ? "" : rs.getString("sacado_logradouro");
		if (!Validate.isNullOrEmpty(rs.getString("sacado_numero"))) endereco += ", " + rs.getString("sacado_numero");
		if (!Validate.isNullOrEmpty(rs.getString("sacado_complemento"))) endereco += " - " + rs.getString("sacado_complemento");
		bean.setEnderecoSacado(endereco);
		bean.setCepSacado(rs.getString("sacado_cep"));
		bean.setBairroSacado(rs.getString("sacado_bairro"));
		bean.setCidadeSacado(rs.getString("sacado_cidade"));
		bean.setUfSacado(rs.getString("sacado_uf"));
		bean.setCurso(rs.getString("sacado_curso"));
		bean.setInfoComplementar2(rs.getString("info_complementar2"));
		// split drops trailing empty pieces, and any piece after the fifth is ignored. "A#B" fills
		// lines one and two and leaves lines three to five as "".
		String[] instrucoes = strInstrucoes == null ? new String[0] : strInstrucoes.split("#");
		bean.setInstrucao1(instrucoes.length > 0 ? instrucoes[0] : "");
		bean.setInstrucao2(instrucoes.length > 1 ? instrucoes[1] : "");
		bean.setInstrucao3(instrucoes.length > 2 ? instrucoes[2] : "");
		bean.setInstrucao4(instrucoes.length > 3 ? instrucoes[3] : "");
		bean.setInstrucao5(instrucoes.length > 4 ? instrucoes[4] : "");
	}

	/**
	 * The bar code of a boleto, read through trx so that a boleto inserted by it and not yet
	 * committed is found.
	 */
	public String calcCodigoBarras(Integer idBoleto, Transaction trx, Usuario usuario) throws GenericException {
		// Passes the id under the P_BOLETOS key as "(id)", a form that formatIdList accepts.
		Map<String, Object> parametros = new HashMap<String, Object>();
		parametros.put("P_BOLETOS", "(" + idBoleto + ")");
		// Every filter field is reassigned, which clears filters left by an earlier call. Status
		// then falls back to ABERTO in getQuery, so a boleto with any other status is not found.
		getParameters(parametros);
		// try-with-resources closes the ResultSet on every exit, including the throws below.
		try (ResultSet rs = trx.executeQuery(getQuery())) {
			if (!rs.next()) {
				throw new GenericException("O boleto " + idBoleto + " não foi encontrado para o cálculo do código de barras");
			}
			JBoletoBean bean = new JBoletoBean("");
			// The bar code needs only the basic fields, so strInstrucoes is neither read nor
			// changed here.
			setDadosBasico(bean, rs, usuario);
			// Only the first row is used, and a NULL banco_numero reads as 0.
			Banco banco = JBoleto.getInstanceBanco(bean, rs.getInt("banco_numero"), rs.getString("classe_banco"));
			if (banco == null) {
				throw new GenericException("Nenhum layout de boleto para o banco " + rs.getInt("banco_numero"));
			}
			return banco.getCodigoBarras();
		} catch (SQLException e) {
			throw new GenericException(e);
		}
	}

	/**
	 * Fetches the printable bank instructions through the cached BoletoManager. A RemoteException
	 * is printed and an empty list is returned, so callers cannot tell a failure from a boleto
	 * with no instructions.
	 */
	public ArrayList<IInstrucao> getInstrucoes(Integer idBoleto,Integer idMetodoRecebimento, Usuario usuario) throws GenericException{
		ArrayList<IInstrucao> instrucoes = new ArrayList<IInstrucao>(0);
		try{
			BoletoManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			instrucoes.addAll(manager.findBoletoInstrucaoBancariaParaImpressao(idBoleto, usuario));
		}
		catch(RemoteException e){e.printStackTrace();}
		
		return instrucoes;
	}
	
	/**
	 * Copies each known key into its field and sets absent keys to null. Numeric fields go through
	 * Integer.parseInt on toString, so "12" works while "12a" or "" throws. Every field is
	 * reassigned on each call.
	 */
	public void getParameters(Map parametros) throws GenericException {
		try {
			this.idOrg = parametros.get(BoletoGeral.P_ID_ORG) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_ID_ORG).toString());
			// The boleto ids come from the literal key P_BOLETOS, as text such as "(3,7)" or
			// "3,7", which getQuery passes through formatIdList.
			this.idBoletos = parametros.get("P_BOLETOS") == null ? null : parametros.get("P_BOLETOS").toString();
			this.idUsuario = parametros.get(BoletoGeral.P_ID_USUARIO) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_ID_USUARIO).toString());
			this.tipoTransacao = parametros.get("P_ID_TIPO_TRANSACAO") == null ? null : parametros.get(BoletoGeral.P_TIPO_TRANSACAO).toString();
			this.idMetodoRecebimento = parametros.get(BoletoGeral.P_ID_METODO_RECEBIMENTO) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_ID_METODO_RECEBIMENTO).toString());
			this.nomePagador = parametros.get(BoletoGeral.P_NOME_PAGADOR) == null ? null : parametros.get(BoletoGeral.P_NOME_PAGADOR).toString();			
			this.idPagador = parametros.get(BoletoGeral.P_ID_PAGADOR) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_ID_PAGADOR).toString());
			this.tipoPagador = parametros.get(BoletoGeral.P_TIPO_PAGADOR) == null ? null : parametros.get(BoletoGeral.P_TIPO_PAGADOR).toString();			
			this.dataInicio = parametros.get(BoletoGeral.P_DATA_INICIO) == null ? null : parametros.get(BoletoGeral.P_DATA_INICIO).toString();
			this.dataFim = parametros.get(BoletoGeral.P_DATA_FIM) == null ? null : parametros.get(BoletoGeral.P_DATA_FIM).toString();
			this.naoContemRemessa = parametros.get(BoletoGeral.P_NAO_CONTEM_REMESSA) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_NAO_CONTEM_REMESSA).toString());
			this.contemRateio = parametros.get(BoletoGeral.P_CONTEM_RATEIO) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_CONTEM_RATEIO).toString());
			this.idReferencia = parametros.get(BoletoGeral.P_ID_REFERENCIA) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_ID_REFERENCIA).toString());
			this.tipoReferencia = parametros.get(BoletoGeral.P_TIPO_REFERENCIA) == null ? null : parametros.get(BoletoGeral.P_TIPO_REFERENCIA).toString();
			this.dataEmissaoInicio = parametros.get(BoletoGeral.P_DATA_EMISSAO_INICIO) == null ? null : parametros.get(BoletoGeral.P_DATA_EMISSAO_INICIO).toString();
			this.dataEmissaoFim = parametros.get(BoletoGeral.P_DATA_EMISSAO_FIM) == null ? null : parametros.get(BoletoGeral.P_DATA_EMISSAO_FIM).toString();
			this.somenteComCPFCNPJ = parametros.get(BoletoGeral.P_SOMENTE_COM_CPFCNPJ) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_SOMENTE_COM_CPFCNPJ).toString());
			this.somenteComEndereco = parametros.get(BoletoGeral.P_SOMENTE_COM_ENDERECO) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_SOMENTE_COM_ENDERECO).toString());
			this.somenteRemessaAlteracao = parametros.get(BoletoGeral.P_SOMENTE_REMESSA_ALTERACAO) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_SOMENTE_REMESSA_ALTERACAO).toString());
			this.somenteSemBoletoArquivo = parametros.get(BoletoGeral.P_SOMENTE_SEM_BOLETO_ARQUIVO) == null ? null : Integer.parseInt(parametros.get(BoletoGeral.P_SOMENTE_SEM_BOLETO_ARQUIVO).toString());
			this.status = parametros.get("P_STATUS") == null ? null : parametros.get("P_STATUS").toString();
			this.somenteSemRemessaCancelamento = parametros.get("P_SOMENTE_SEM_REMESSA_CANCELAMENTO") == null ? null : Integer.parseInt(parametros.get("P_SOMENTE_SEM_REMESSA_CANCELAMENTO").toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Erro lendo parâmetros: " + e.getMessage());
		}
	}
	
	// Escapa barras e aspas simples para uso dentro de literais SQL.
	private static String escapeSql(String valor) {
		// Backslashes are doubled first, then each single quote: O'Brien gives O''Brien and a\b
		// gives a\\b. MySQL reads \' as an escaped quote, so if the backslash were not doubled,
		// the input \' would become \'' and the literal would end early.
		return valor.replace("\\", "\\\\").replace("'", "''");
	}
	
	// Monta a lista "(id1,id2,...)" apenas com códigos numéricos.
	private static String formatIdList(String valor) {
		// The surrounding parentheses are optional: "(3, 7)" and "3,7" both give "(3,7)".
		String lista = valor.trim();
		if (lista.startsWith("(") && lista.endsWith(")")) {
			lista = lista.substring(1, lista.length() - 1);
		}
		StringBuilder sb = new StringBuilder("(");
		for (String parte : lista.split(",")) {
			if (sb.length() > 1) sb.append(",");
			// Long.parseLong accepts only digits with an optional sign. "abc", or an empty list
			// such as "()", throws NumberFormatException, which getQuery does not catch.
			sb.append(Long.parseLong(parte.trim()));
		}
		return sb.append(")").toString();
	}
	
	public String getQuery() throws GenericException {
		String query = getQueryDefault();
		// Each filter appends an "and" condition to the WHERE clause that getQueryDefault leaves
		// open. The order of these lines does not matter until the HAVING and ORDER BY at the end.
		if (this.idBoletos!=null) query += " and b.id_boleto in "+formatIdList(this.idBoletos);
		if (this.idOrg!=null) query += " and b.id_org="+this.idOrg;
		if (this.tipoTransacao!=null) query += " and t.tipo='"+escapeSql(this.tipoTransacao)+"' ";
		if (this.dataInicio!=null) query += " and b.data_vencimento >= '"+escapeSql(this.dataInicio)+"' ";
		if (this.dataFim!=null) query += " and b.data_vencimento <= '"+escapeSql(this.dataFim)+"' ";
		if (this.dataEmissaoInicio!=null) query += " and b.data_emissao >= '"+escapeSql(this.dataEmissaoInicio)+"' ";
		if (this.dataEmissaoFim!=null) query += " and b.data_emissao <= '"+escapeSql(this.dataEmissaoFim)+"' ";
		if (this.idMetodoRecebimento!=null) query += " and b.id_metodo_recebimento="+this.idMetodoRecebimento+" ";
		// A prefix match: nomePagador "Ana" gives like ('Ana%').
		if (this.nomePagador!=null) query += " and pagador.nome like ('"+escapeSql(this.nomePagador)+"%') ";
		if (this.tipoPagador!=null) query += " and pagador.tipo = '"+escapeSql(this.tipoPagador)+"' ";
		if (this.idPagador!=null) query += " and pagador.id_perfil = "+this.idPagador;
		if (this.idReferencia!=null) query += " and t.id_referencia = "+this.idReferencia;
		if (this.tipoReferencia!=null) query += " and t.tipo_referencia = '"+escapeSql(this.tipoReferencia)+"'";
		if(this.naoContemRemessa!=null && this.naoContemRemessa==1)
			query += " and b.data_remessa is null ";
		if(this.contemRateio!=null && this.contemRateio==1)
			query += " and b.id_boleto_rateio is not null ";
		if(this.somenteComEndereco!=null && this.somenteComEndereco==1)
			query += this.getQuerySomenteComEndereco();
		
		if(this.somenteRemessaAlteracao!=null && this.somenteRemessaAlteracao==1)
			query += " and (b.data_remessa is not null and coalesce(b.arquivo_remessa, '') <> '') ";
		
		if(this.somenteSemBoletoArquivo != null && this.somenteSemBoletoArquivo==1)
			query += " and b.id_boleto_arquivo is null and b.valor_boleto > 0 ";
		
		// An empty string counts as null here, so the default status ABERTO applies.
		if (!Validate.isNullOrEmpty(this.status)){
			query += " and b.status = '"+escapeSql(this.status)+"' ";	
		} else {
			query += " and b.status = 'ABERTO' ";
		}
		
		if(this.somenteSemRemessaCancelamento!=null && this.somenteSemRemessaCancelamento==1)
			query += " and b.data_remessa_cancelamento is null ";
		
		// HAVING comes last, after every row filter of the WHERE, because tipo_pagador, cpf and
		// cnpj are select-list aliases.
		if(this.somenteComCPFCNPJ!=null && this.somenteComCPFCNPJ==1){
			query += " having " +
					"\t( " +
					"\t\tcase tipo_pagador " +
					"\t\t\twhen 'JURIDICA' then coalesce(cnpj, '') " +
					"\t\t\telse coalesce(cpf, '') " +
					"\t\tend " +
					"\t) <> '' ";
		}
		
		// The ORDER BY must come after HAVING. Rows are sorted by payer name, then payer id, then
		// due date.
		query += " order by pagador.nome, pagador.id_perfil, b.data_vencimento ";
		return query;
	}
	
	/**
	 * Appends one condition per address field, each taking its value from the same source as
	 * getQueryDefault: the financial responsible for a payer under 18, otherwise the payer.
	 * Street, number, district and postal code must be non-empty after trim, and the city id must
	 * be non-null. When a minor has no active responsible, the subquery yields NULL, the
	 * comparison is NULL and the row is dropped. A null birth date makes ADDDATE NULL, so the
	 * payer's own address is tested.
	 */
	protected String getQuerySomenteComEndereco(){
		String query =" and trim((if(ADDDATE(pagador.data_nascimento,         INTERVAL 18 YEAR) > CURRENT_DATE,         (select             resp.logradouro          from             tb_responsavel_financeiro rf,             tb_perfil resp          where             rf.id_pagador = pagador.id_perfil              and rf.id_responsavel = resp.id_perfil              and rf.status = 'ATIVO'              and rf.data_limite > current_date              and rf.fiador <> 1 limit 1),         pagador.logradouro))) <> '' ";
			query +=" and  (if(ADDDATE(pagador.data_nascimento,         INTERVAL 18 YEAR) > CURRENT_DATE,         (select             resp.id_cidade          from             tb_responsavel_financeiro rf,             tb_perfil resp          where             rf.id_pagador = pagador.id_perfil              and rf.id_responsavel = resp.id_perfil              and rf.status = 'ATIVO'              and rf.data_limite > current_date              and rf.fiador <> 1 limit 1),         pagador.id_cidade)) is not null  " ;
			query +=" and trim((if(ADDDATE(pagador.data_nascimento,         INTERVAL 18 YEAR) > CURRENT_DATE,         (select             resp.numero          from             tb_responsavel_financeiro rf,             tb_perfil resp          where             rf.id_pagador = pagador.id_perfil              and rf.id_responsavel = resp.id_perfil              and rf.status = 'ATIVO'              and rf.data_limite > current_date              and rf.fiador <> 1 limit 1),         pagador.numero))) <> '' ";
			query +=" and trim((if(ADDDATE(pagador.data_nascimento,         INTERVAL 18 YEAR) > CURRENT_DATE,         (select             resp.bairro          from             tb_responsavel_financeiro rf,             tb_perfil resp          where             rf.id_pagador = pagador.id_perfil              and rf.id_responsavel = resp.id_perfil              and rf.status = 'ATIVO'              and rf.data_limite > current_date              and rf.fiador <> 1 limit 1),         pagador.bairro))) <> '' ";
			query +=" and trim((if(ADDDATE(pagador.data_nascimento,         INTERVAL 18 YEAR) > CURRENT_DATE,         (select             resp.cep          from             tb_responsavel_financeiro rf,             tb_perfil resp          where             rf.id_pagador = pagador.id_perfil              and rf.id_responsavel = resp.id_perfil              and rf.status = 'ATIVO'              and rf.data_limite > current_date              and rf.fiador <> 1 limit 1),         pagador.cep))) <> '' ";
		return query;
	}

	// Para pagador menor de idade, os dados do sacado vêm do responsável financeiro ativo.
	protected String getQueryDefault() {
	  // The responsible is the first row of tb_responsavel_financeiro that is ATIVO, has a
	  // data_limite after today and has fiador not equal to 1. A minor without one gets the payer
	  // name plus a marker as nome_sacado. An adult of type FISICA gets nome, and any other type
	  // gets nome_impressao. sacado_cep strips '.' and '-', so "12.345-678" becomes "12345678".
	  // Constant columns such as sacado_curso keep the names that setDadosBean reads. The query
	  // ends inside the WHERE clause so that getQuery can append conditions.
	  String query = "select " + 
	  		" b.id_boleto, " + 
	  		" b.id_boleto_rateio, " +
	  		" b.data_remessa, " +
	  		" b.arquivo_remessa, " +
	  		" b.data_remessa_cancelamento, " +
	  		" b.arquivo_remessa_cancelamento, " +
	  		" b.data_emissao data_documento, " + 
	  		" b.data_vencimento, " + 
	  		" b.valor_boleto, " + 
	  		" pagador.tipo_pessoa as tipo_pagador, " +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, ifnull((select resp.nome from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), concat(pagador.nome, '<MENOR DE IDADE SEM RESPONSAVEL FINANCEIRO CADASTRO>')), if(pagador.tipo_pessoa = 'FISICA', pagador.nome, pagador.nome_impressao)) nome_sacado," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select mask_cpf(resp.cpf) from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), mask_cpf(pagador.cpf) ) cpf," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select mask_cnpj(resp.cnpj) from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), mask_cnpj(pagador.cnpj)) cnpj," +
	  		" replace(replace(if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select resp.cep from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), pagador.cep),'.',''),'-','') sacado_cep," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select resp.logradouro from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), pagador.logradouro) sacado_logradouro," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select resp.complemento from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), pagador.complemento) sacado_complemento," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select resp.numero from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), pagador.numero) sacado_numero," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select resp.bairro from tb_responsavel_financeiro rf, tb_perfil resp where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date and rf.fiador <> 1 limit 1), pagador.bairro) sacado_bairro," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select cid.descricao from tb_responsavel_financeiro rf, tb_perfil resp, tb_cidade cid where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date  and rf.fiador <> 1 and resp.id_cidade = cid.id_cidade limit 1), cidade.descricao) sacado_cidade," +
	  		" if(ADDDATE(pagador.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE, (select est.sigla from tb_responsavel_financeiro rf, tb_perfil resp, tb_cidade cid, tb_estado est where rf.id_pagador = pagador.id_perfil and rf.id_responsavel = resp.id_perfil and rf.status = 'ATIVO' and rf.data_limite > current_date  and rf.fiador <> 1 and resp.id_cidade = cid.id_cidade and cid.id_estado = est.id_estado limit 1), estado.sigla) sacado_uf, " +
	  		" bb.nome banco, " +
	  		" bb.numero banco_numero," + 
	  		" mr.imagem_logo_boleto imagem_logo_boleto," +
	  		" mr.classe_banco, " +
	  		" aa.numero agencia, " +
	  		" aa.dv_agencia, " +
	  		" ac.numero conta, " +
	  		" ac.dv_conta conta_dv, " +
	  		" b.nosso_numero, " +
	  		" b.digito_verificador nosso_numero_dv, " +
	  		" mr.id_metodo_recebimento, " +
	  		" mr.codigo_cedente, " +
	  		" mr.cedente, " +
	  		" mr.carteira," +
	  		" mr.unidade_cedente," +
	  		" mr.sequencia1,mr.sequencia2,mr.sequencia3,mr.sequencia4,mr.sequencia5, " +
	  		" mr.especie_documento, " +
	  		" mr.local_pagamento_1, " +
	  		" mr.local_pagamento_2, " +
	  		" mr.template, " +
	  		" mr.dias_protesto, " +
	  		" mr.dias_baixa, " +
	  		" mr.cnpj_unidade_banco, " +
	  		" mr.endereco_cedente, " +
	  		" mr.uf_endereco_cedente, " +
	  		" mr.cep_endereco_cedente, " +
	  		" (select group_concat(bib.descricao separator '#') instrucoes from tb_boleto_instrucao_bancaria bib where bib.id_boleto = b.id_boleto) instrucoes, " +

	  		" null id_curso, " + 
	  		" '' sacado_curso ," +
	  		" null id_matricula, " + 
	  		" null id_pagador, " + 
	  		" null id_turma, " + 
	  		" null id_periodo_letivo, " + 
	  		" '' turma, " +
	  		" '' periodo_letivo, " +
	  		" mr.nome metodo_recebimento, "+
	  		" mr.cnpj as cnpjCedente,"+
	  		" '' info_complementar2, " +

	  		" (SELECT  " +
	  		" \t\tCONCAT(r.nome,' ',COALESCE(r.cpf,''))  " +
	  		"FROM " + 
	  		"\t\ttb_perfil_responsavel pr " + 
	  		" \t\tINNER JOIN tb_perfil a ON a.id_perfil = pr.id_perfil " + 
	  		" \t\tINNER JOIN tb_perfil r ON r.id_perfil = pr.id_responsavel " +
	  		" WHERE  " + 
	  		" \t\tpr.id_perfil = b.id_pagador "+ 
	  		" \t\tAND pr.responsavel_legal = 1 " + 
	  		" \t\tAND ADDDATE(a.data_nascimento, INTERVAL 18 YEAR) > CURRENT_DATE LIMIT 1) fiador, " + 

	  		" (select " + 
	  		"\t\tt.numero_parcela " + 
	  		" from " + 
	  		"\t\ttb_transacao t " + 
	  		"\t\tinner join tb_boleto_transacao bt on bt.id_transacao = t.id_transacao " + 
	  		" where " + 
	  		"\t\tbt.id_boleto = b.id_boleto limit 1  " + 
	  		" \t) numero_parcela, " + 
	  		" (select " + 
	  		"\t\tif(count(distinct ti.id_transacao_item) = 1,  ti.descricao, " + 
	  		"if(t.motivo is not null and t.motivo <> '', t.motivo, 'Diversos')) motivo " + 
	  		" from " + 
	  		"\t\ttb_transacao_item ti " +	
	  		"\t\tinner join tb_transacao t on t.id_transacao = ti.id_transacao " +		
	  		"\t\tinner join tb_boleto_transacao bt on bt.id_transacao = t.id_transacao " + 
	  		" where " + 
	  		"\t\tbt.id_boleto = b.id_boleto " + 
	  		"\t\tand ti.id_convenio is null group by " +	
	  		"\t\tt.id_transacao limit 1  " + 
	  		" \t) motivo, " +

	  		" mr.boletos_por_pagina boletosPorPagina, mr.jasper_envelope_boleto, mr.jasper_boleto, o.descricao org_descricao, pagador.nome aluno_nome, b.id_boleto_arquivo, " +
	  		" br.codigo_barras as _boletoRegistroCodigoBarras, " +
	  		" br.linha_digitavel as _boletoRegistroLinhaDigitavel, " +
	  		" br.bol_emv_pix as qrCode " +
	  		
	  		" from " +
	  		" tb_banco bb, " +
	  		" tb_agencia aa, " +
	  		" tb_agencia_conta ac, " +
	  		" tb_metodo_recebimento mr, " +
	  		" tb_boleto b " +
	  		" left join tb_boleto_registro br on br.id_boleto = b.id_boleto " +
	  		" left join tb_org o on o.id_org = b.id_org " +
	  		" inner join tb_perfil pagador on pagador.id_perfil = b.id_pagador " +
	  		" left join tb_cidade cidade on pagador.id_cidade = cidade.id_cidade " +
	  		" left join tb_estado estado on cidade.id_estado = estado.id_estado " +

	  		" where " +
	  		" mr.id_metodo_recebimento=b.id_metodo_recebimento " +
	  		" and ac.id_agencia_conta=mr.id_agencia_conta " +
	  		" and aa.id_agencia=ac.id_agencia " +
	  		" and bb.id_banco=aa.id_banco " +
	  		" and b.id_boleto not in(select " +
	  		"\t\t\t\t\t\tbt.id_boleto  " +
	  		"\t\t\t\tfrom " +
	  		"\t\t\t\t\ttb_boleto_transacao bt " +
	  		"\t\t\t\t\tinner join tb_transacao t on t.id_transacao = bt.id_transacao " +
	  		"\t\t\t\twhere" +
	  		"\t\t\t\t\tbt.id_boleto =b.id_boleto " +
	  		"\t\t\t\t\tand t.situacao in ('BAIXADA', 'CONVENIO', 'RESPONSAVEL')) " +
	  		" and not exists(select " +
	  		"\t\t\t\t\t\tt.id_transacao " +
	  		"\t\t\t\tfrom " +
	  		"\t\t\t\t\ttb_boleto_transacao bt " +
	  		"\t\t\t\t\tinner join tb_transacao t on t.id_transacao = bt.id_transacao " +
	  		"\t\t\t\twhere" +
	  		"\t\t\t\t\tbt.id_boleto =b.id_boleto " +
	  		"\t\t\t\t\tand t.status <> 'ATIVO') " +
	  		" and b.id_boleto not in(select " +
	  		"\t\t\t\t\t\tbt.id_boleto " +
	  		"\t\t\t\tfrom " +
	  		"\t\t\t\t\ttb_boleto_transacao bt " +
	  		"\t\t\t\t\tinner join tb_transacao t on t.id_transacao = bt.id_transacao " +
	  		"\t\t\t\twhere" +
	  		"\t\t\t\t\tbt.id_boleto =b.id_boleto " +
	  		"\t\t\t\t\tand t.is_assessoria_cobranca = 1) ";
	    // Only prints a separator line to standard output; the query itself is not logged here.
	    System.out.println("-------------------------------------------------------------------------");
	    return query;
	}

	public Integer getIdOrg() {
		return idOrg;
	}

	public void setIdOrg(Integer idOrg) {
		this.idOrg = idOrg;
	}
	

}
