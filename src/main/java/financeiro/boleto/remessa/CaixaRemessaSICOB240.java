package financeiro.boleto.remessa;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.TransacaoEncargo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.jboleto.JBoletoBean;
import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Builds a CNAB 240 remessa file for Caixa. The counters and header flags are instance state that
 * is never reset, so each instance can produce only one file.
 */
public class CaixaRemessaSICOB240 extends AbstractArquivoRemessa{

	/**
	 * registroNoLote counts every record in the batch, including its header and trailer.
	 * registroNoArquivos counts every record in the file. registro numbers only the detail
	 * segments within the batch.
	 */
	int registroNoLote = 0; 
	int registroNoArquivos = 0;
	
	int registro = 0;
	int lote = 0;
	
	@Override
	public Boolean utilizaHeader() {
		return false;
	}
	
	/**
	 * The file header and the batch header are written inside the first linhaDetalhe call, because
	 * header() returns "" and utilizaHeader() is false.
	 */
	boolean createHeader = false;
	boolean createHeaderLote = false;
	
	/**
	 * Returns the P and Q segments, plus R when juros or a multa are given, joined by CRLF. There is no
	 * trailing break because gerarArquivoRemessa adds one after each call. The getCodigoCedente
	 * value must be at least 15 characters long, or the substring(7, 15) calls throw. getCarteira
	 * and getDataVencimento must not be null.
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		BoletoRemessa br = (BoletoRemessa) boleto;
		String line = "";
		
		
		// The juros date is the day after the due date. For example, a due date of 10/03 gives
		// 11/03.
		Calendar dataMultaJuros = Calendar.getInstance();
		dataMultaJuros.setTime(br.getDataVencimento());
		dataMultaJuros.add(Calendar.DAY_OF_MONTH, 1);
		
		if(!createHeader){
			//Gerando o cabeçalho geral do arquivo de remessa
			
			registroNoArquivos++;
			
			line += "104"; //Fixo 3
			line += "0000"; //Fixo 4 -- lote de serviço  padronizar zeros
			line += "0"; //Fixo 1 -- 0
			line += StringUtil.rpad("", 9, ' '); //Fixo 9 -- brancos
			line += "2"; //Fixo 1 -- Tipo de Inscrição da Empresa //TODO implementar caso tenha em alguma ocasião a exigência de remessa de CPF
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0'); //Fixo 14 -- CNPJ da Empresa
			line += StringUtil.lpad(br.getCodigoCedente(), 16, '0'); //Fixo 16 -- Código do Convênio no Banco
			line += StringUtil.rpad("", 4, ' '); //Fixo 4 -- Brancos
			line += StringUtil.lpad(br.getAgencia(), 5, '0'); //Fixo 5 - Código da Agência Bancária
			line += br.getDvAgencia(); //Fixo 1 - Dígito Verificador da Agência
			// The account number is the part of the código cedente from index 6 up to, but not
			// including, its last character, left-padded to 12 digits.
			line += StringUtil.lpad(br.getCodigoCedente().substring(6, br.getCodigoCedente().length()-1), 12, '0'); //Fixo 12 -- Número da Conta Corrente 
			line += new JBoletoBean().getModulo11Caixa(br.getCodigoCedente().substring(7, 15), 9); //Fixo 1 -- Dígito Verificador da Conta Corrente
			line += new JBoletoBean().getModulo11Caixa(br.getCodigoCedente().substring(0, br.getCodigoCedente().length()-1).replace("870", "").replace("-", ""), 9); //Fixo 1 -- Dígito Verificador da Ag/Conta Corrente, sem a carteira 870
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUnidadeCedente()).replace("_", " "), 30, ' ');//Nome da empresa
			line += StringUtil.rpad("CAIXA ECONOMICA FEDERAL", 30, ' ');//Fixo Nome da Caixa Econômica Federal
			line += StringUtil.rpad("", 10, ' '); //Fixo 10 -- Reservado(uso Febraban) - Branco
			line += "1"; //Fixo 1 -- Código Arquivo - 1 indica arquivo de remessa
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime()); //Fixo 8 -- Data de geração do arquivo
			line += new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime()); //Fixo 6 -- Hora de geração do arquivo
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0'); //Fixo 6 -- Sequencial do Arquivo Sequencial informado no banco
			line += "030"; // Fixo 3 -- Número da versão do layout
			line += "00000"; // Fixo 5 -- Densidade de gravação no Arquivo - bpi
			line += StringUtil.rpad("", 20, ' '); //Brancos Uso Reservado Bancoes
			line += StringUtil.rpad("REMESSA-PRODUCAO", 20, ' '); //Identificação de remessa de produção
			line += StringUtil.rpad("", 29, ' '); //Brancos Uso Reservado Banco Caixa
			line += "\r\n";//Nova linha
			createHeader = true;
		}
		
		if(!createHeaderLote){
			//Gerando o cabeçalho do lote
			lote++;
			registroNoArquivos++;
			
			// Starting at 1 counts the batch header. registro restarts at 0, so the first P
			// segment gets sequence 00001.
			registroNoLote = 1;
			registro = 0;
			
			
			line += "104"; //codigo da CEF
			line += StringUtil.lpad(""+lote, 4, '0');//Lote de serviço
			line += "1"; //fixo tipo de Registro
			line += "R"; //fixo tipo de operação -fixo 1
			line += "01"; //fixo tipo de serviço -fixo 2
			line += "00"; //fixo 2
			line += "020"; //fixo 3
			line += " "; //fixo 1
			line += "2"; //fixo tipo de inscrição 1 -  2 CNPj
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 15, '0');//Número de inscrição da empresa
			line += StringUtil.rpad(br.getCodigoCedente(), 16, ' ');//Código do convênio
			line += StringUtil.rpad("", 4, ' ');//Brancos
			line += StringUtil.lpad(br.getAgencia(), 5, '0');//Código da agência fixo 5
			line += StringUtil.lpad(br.getDvAgencia(), 1, '0');
			line += StringUtil.lpad(br.getCodigoCedente().substring(6, br.getCodigoCedente().length()-1), 12, '0');//Conta corrente
			line += new JBoletoBean().getModulo11Caixa(br.getCodigoCedente().substring(7, 15), 9); //Fixo 1 -- Dígito Verificador da Conta Corrente
			line += new JBoletoBean().getModulo11Caixa(br.getCodigoCedente().substring(0, br.getCodigoCedente().length()-1).replace("870", "").replace("-", ""), 9); //Fixo 1 -- Dígito Verificador da Ag/Conta Corrente, sem a carteira 870
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getUnidadeCedente()).replace("_", " "), 30, ' ');//Razão social da empresa
			line += StringUtil.rpad("", 40, ' ');//Texto explicação do lote (cnab)
			line += StringUtil.rpad("", 40, ' ');//Texto explicação do lote (cnab)
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 8, '0');//Número Sequencial da Remessa
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());//Data da gravação CNAB
			line += StringUtil.lpad("", 8, '0');//Data do crédito, isso quando for pra creditar
			line += StringUtil.rpad("", 33, ' ');//branco
			
			line += "\r\n";//Nova linha
			createHeaderLote = true;
		}
		
		
		registroNoArquivos++;
		registroNoLote++;
		registro++;
		
		line += "104";//Código do banco
		line += StringUtil.lpad(""+lote, 4, '0');//Número do lote de serviço
		line += "3"; //Fixo 1
		line += StringUtil.lpad(""+registro, 5, '0');//Número Sequencial do Registro
		line += "P"; //Fixo 1 -- segmento P FEBRABAN
		line += " "; //Fixo 1 -- Branco / Uso FEBRABAN
		line += "01"; //Fixo 2 -- Código de movimento 01 é entrada
		line += StringUtil.lpad(br.getAgencia(), 5, '0');//Código da agência fixo 5
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');//Dígito verificador da Agência
		line += StringUtil.lpad(br.getCodigoCedente().substring(6, br.getCodigoCedente().length()-1), 12, '0');//Conta corrente alinhada a direita
		line += new JBoletoBean().getModulo11Caixa(br.getCodigoCedente().substring(7, 15), 9); //Fixo 1 -- Dígito Verificador da Conta Corrente
		// In segment P, the agency/account check digit is computed over the agency plus the padded
		// account digits. The headers instead use the código cedente with "870" and "-" removed.
		line += new JBoletoBean().getModulo11Caixa(br.getAgencia()+StringUtil.lpad(br.getCodigoCedente().substring(7, 15), 12, '0'), 9); //Fixo 1 -- Dígito Verificador da Ag/Conta Corrente
		line += StringUtil.rpad("", 9, ' ');//Brancos
		
		String nn = StringUtil.lpad(br.getNossoNumero()+br.getDigitoVerificador(), 11, '0');
		// Carteira 11 sends eleven zeros instead of the nosso número and its check digit.
		if(br.getCarteira().equals("11")) {
			nn = StringUtil.lpad("0", 11, '0');
		}
		line += nn;//Nosso número com o DV; zerado na carteira 11
		line += "1";//Cobrança simples
		
		if(br.getCarteira().equals("11")) {
			line += "1";//Forma de emissão do título
		}else {
			line += "1";//Forma de emissão do título
		}
		line += "2";//Tipo de documento
		
		if(br.getCarteira().equals("11")) {
			line += "1";//Indicador conforme a carteira 11
		}else {
			line += "2";//Indicador das demais carteiras
		}
		
		if(br.getCarteira().equals("11")) {
			line += "1";//Indicador conforme a carteira 11
		}else {
			line += "2";//Indicador das demais carteiras
		}
		
		line += StringUtil.lpad(""+br.getIdBoleto(), 11, ' ');//Informar id do boleto
		line += StringUtil.rpad("", 4, ' ');//Branco
		line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());//Data de Vencimento
		// Removing both "." and "," keeps the field as whole cents whatever decimal separator the
		// locale uses. For example, 123.45 becomes 000000000012345.
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto() ).replace(".", "").replace(",", ""), 15, '0');//Valor do título alinhado a direita
		line += "00000";//Preenchimento normal Código da Agência Cobradora
		line += "0";//Fixo 1
		line += "02";//fixo 2 - Espécie do título
		line += "A";//FIXO 1 - Aceite
		line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDocumento());//Data emissão
		
		/*
		 * Juros de mora; quando informados, também é gerado o segmento R com a multa.
		 * Sem juros informados o código é 3 e data e valor vão zerados.
		 */
		boolean linhaR = false;
		
		// Zero also counts as informed juros. That sets code 1 and also produces segment R. Null
		// or negative juros give code 3 with a zeroed date and value, and segment R only for a multa.
		if(br.getValorJuros() != null && br.getValorJuros() >= 0){
			linhaR = true;
			line += '1';//unica opção descrita como cobrado por dia, Código do juros de mora fixo 1
			line += new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime());//Data do juros
			
			// For a monthly rate, 3.00 per month becomes 0.10 per day, which is written as
			// 000000000000010.
			if(br.getValorJurosPeriodo().equals(TransacaoEncargo.DIA)){
				line += StringUtil.lpad(String.format("%.2f", br.getValorJuros()).replace(".", "").replace(",", ""), 15, '0');//Valor do juros por dia
			} else if (br.getValorJurosPeriodo().equals(TransacaoEncargo.MES)){
				//Juros mensais são convertidos em valor diário (divisão por 30)
				line += StringUtil.lpad(String.format("%.2f", FinanceiroUtil.divide(br.getValorJuros(), 30.0, 2)).replace(".", "").replace(",", ""), 15, '0');//Valor do juros por dia
			} else {
				line += StringUtil.lpad("", 15, '0');
			}
			
		}else{
			/*
			 * Caso o valor de juros não seja informado ou seja negativo
			 */
			line += '3';
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
		
		if(br.getValorDescontos() != null && br.getValorDescontos() > 0){
			line += "1"; //Desconto 1 - valor fixo até a data informada
			// The discount date is the due date itself.
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());//Data do desconto
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			/*
			 * Caso o desconto não seja informado ou seja negativo
			 */
			line += "0"; //Desconto 1 - fixo
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
		
		line += StringUtil.lpad("", 15, '0');//IOF
		line += StringUtil.lpad("", 15, '0');//ABATIMENTO 
		line += StringUtil.lpad(""+br.getIdBoleto(), 25, ' ');//Identificação do título na empresa
		line += "3";// Código de protesto fixo 1 - todo preencher corretamente
		line += "00";//Prazo de protesto fixo 2
		line += "1";//Fixo 1 baixa ou devolução fixo 1
		line += "030";//fixo 3 dias baixas
		line += "09";//Código da moeda
		line += StringUtil.rpad("", 10, ' ');//branco
		line += StringUtil.rpad("", 1, ' ');//branco
		
		line += "\r\n";//Nova linha

		registroNoArquivos++;
		registroNoLote++;
		registro++;
		
		line += "104";//Código FEBRABAN fixo 3
		line += StringUtil.lpad(""+lote, 4, '0');//Número sequencial do lote Caso alguém mude o número do lote, o sistema pode bugar
		line += "3";//Fixo Tipo 1 Registro 3 de transação
		line += StringUtil.lpad(""+registro, 5, '0');//Número sequencial do registro
		line += "Q";//fixo nº 1 segmento
		line += " ";//fixo branco
		line += "01";//fixo por entrada 2
		
		// A CPF that is non-empty after removing its formatting takes precedence. Otherwise the
		// payer is sent as a CNPJ.
		if(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))){
			line += "1";//fixo tipo 1 1 CPF 2 - CNJS 
		}else{
			line += "2";//CNPJ
		}

		if(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))){
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 15, '0');// CPF do sacado
		}else{
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 15, '0');
		}
		
		line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' ');//Nome do sacado
		if(br.getLogradouro() != null){
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ") + (br.getNumero() != null? " - " + br.getNumero() : ""), 40, ' ');//Endereço do sacado
		}else{
			line += StringUtil.rpad("", 40, ' ');
		}
		
		if(br.getBairro() != null){
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "), 15, ' ');//bairro
		}else{
			line += StringUtil.rpad("", 15, ' ');
		}
		
		if(br.getCep() != null){
			line += StringUtil.lpad(br.getCep().replace("-", "").replace(".", ""), 8, '0');// Cep bloco de números
		}else{
			line += StringUtil.lpad("", 8, '0');
		}
		
		if(br.getCidade() != null){
			line += StringUtil.rpad(br.getCidade(), 15, ' ');//Cidade
		}else{
			line += StringUtil.rpad("", 15, ' ');
		}
		
		if(br.getUf() != null){
			line += StringUtil.rpad(br.getUf(), 2, ' ');//Estado EX CE 
		}else{
			line += StringUtil.rpad("", 2, ' ');
		}
		
		line += "1";//fixo 1
		
		line += StringUtil.lpad("", 15, '0');//Número do sacador avalista zerado
		line += StringUtil.rpad("", 40, ' ');//Nome do sacador avalista
		line += StringUtil.rpad("", 3, ' ');//Brancos
		line += StringUtil.rpad("", 20, ' ');//Brancos reservados banco
		line += StringUtil.rpad("", 8, ' ');//Brancos reservados banco
		
		// Segment R is the only place the multa is written, so it is written for juros or a multa.
		if(linhaR || br.getValorMulta() != null) {
			line += "\r\n";//Nova linha

			registroNoArquivos++;
			registroNoLote++;
			registro++;
			
			line += "104";//Código FEBRABAN fixo 3
			line += StringUtil.lpad(""+lote, 4, '0');//Número sequencial do lote Caso alguém mude o número do lote, o sistema pode bugar
			line += "3";//Fixo Tipo 1 Registro 3 de transação
			line += StringUtil.lpad(""+registro, 5, '0');//Número sequencial do registro
			line += "R";//fixo nº 1 segmento
			line += StringUtil.rpad("", 1, ' ');//fixo branco
			line += "01";//fixo por entrada 2
			line += StringUtil.rpad("", 48, ' ');//Brancos
			
			if(br.getValorMulta() != null){
				line += '1';//Código da multa fixo 1
				line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());//Data da multa
				line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 15, '0');//Valor da multa
			}else{
				line += '0';
				line += StringUtil.lpad("", 8, '0');
				line += StringUtil.lpad("", 15, '0');
			}	
			
			line += StringUtil.rpad("", 10, ' ');//REFERENCIA
			line += StringUtil.rpad("", 40, ' ');//BRANCO 1
			line += StringUtil.rpad("", 40, ' ');//BRANCO 2
			line += StringUtil.rpad("", 61, ' ');//BRANCO 3
		}
		
		return line;
	}

	@Override
	public String footer(Remessa remessa) {
		// This increment counts the batch trailer itself. For example, one boleto with juros gives
		// batch header, P, Q, R and trailer, so the count is 000005.
		registroNoArquivos++;
		registroNoLote++;
		
		
		String line = "";
		
		line += "104";//Código do banco fixo 3
		line += StringUtil.lpad(""+lote, 4, '0');//Lote de registro
		line += "5";//Tipo de registro trailer do lote fixo 1
		line += StringUtil.rpad("", 9, ' ');// Brancos
		line += StringUtil.lpad(""+registroNoLote, 6, '0');//Quantidade de registros 
		line += StringUtil.lpad("", 6, '0');//Quantidade de títulos cobrança simples
		line += StringUtil.lpad("", 17, '0');//soma valor dos titulos cobrança simples TODO deve transformar em dinheiro
		line += StringUtil.lpad("", 6, '0');//Quantidade de títulos registrados
		line += StringUtil.lpad("", 17, '0');//Soma valor registrados TODO deve transformar em dinheiro
		line += StringUtil.lpad("", 6, '0');//Quantidade de títulos vendor
		line += StringUtil.lpad("", 17, '0');//soma valor títulos vendor TODO deve transformar em dinheiro
		line += StringUtil.lpad("", 6, '0');//Quantidade de títulos vinculados
		line += StringUtil.lpad("", 17, '0');//soma titulos vinculados
		line += StringUtil.rpad("", 8, ' ');//Branco
		line += StringUtil.rpad("", 117, ' ');//Branco
		line += "\r\n";//Nova linha

		// This counts the file trailer. The same single boleto gives file header, batch header, P,
		// Q, R, batch trailer and file trailer, so the file count is 000007.
		registroNoArquivos++;
		
		line += "104";//Código do banco fixo 3
		line += "9999";// fixo 4 final do arquivo -- lote de serviço  padronizar 9999
		line += "9";//Tipo de registro trailer de arquivo fixo 1
		line += StringUtil.rpad("", 9, ' ');// Brancos
		// The number of batches equals lote, which is 1 after any boleto and 0 if linhaDetalhe
		// never ran.
		line += StringUtil.lpad(""+lote, 6, '0');// Quantidade de lotes no arquivo
		line += StringUtil.lpad(""+registroNoArquivos, 6, '0');//Quantidade de registros no arquivo
		line += StringUtil.rpad("", 6, ' ');//Brancos
		line += StringUtil.rpad("", 205, ' ');//Brancos
		
		return line;
	}

	/**
	 * Increments and persists the file sequence before the file is written. Any failure in parsing
	 * or updating returns null instead of a Remessa.
	 */
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		AgenciaConta ac = null;
		// Only carteiras 11 and 12 read the agency/account sequence. When that sequence is
		// non-empty, it replaces the payment method's sequence. Lookup exceptions are only
		// printed, and the payment method's sequence is used.
		if(mr.getIdAgenciaConta() != null && mr.getCarteira() != null && (mr.getCarteira().equals("12") || mr.getCarteira().equals("11"))){
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			try {
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				ac = om.findByPrimaryKey(ac, usuario);
				// O sequencial da agência/conta, quando existir, prevalece sobre o do método de recebimento
				if(ac != null && ac.getSequencialArquivoRemessa() != null && !"".equals(ac.getSequencialArquivoRemessa())){
					mr.setSequencia4(ac.getSequencialArquivoRemessa());
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
		
		try {

			// getSequencia4 must be an integer string. Otherwise parseInt throws and the method
			// returns null.
			int seq = Integer.parseInt(mr.getSequencia4());
			seq++;
			mr.setSequencia4(String.valueOf(seq));

			ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
			om.update(mr, usuario);
			
			// After this update, the payment method and the agency/account hold the same new
			// sequence.
			if(ac != null){
				ac.setSequencialArquivoRemessa(mr.getSequencia4());
				om.update(ac, usuario);
			}

			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
			
			// For example, on 15/03 with sequence 7, the file name is CB150307.REM.
			remessa.setFileName("CB"+diaMes+StringUtil.lpad(mr.getSequencia4(), 2, '0')+".REM");

			return remessa;

		} catch(Exception e) {

			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String header(Remessa remessa) {
		return "";
	}

	/**
	 * A null file or a null list throws. An empty list writes no headers, only the two trailers,
	 * with lote 0. An IOException while writing is printed and raised as a GenericException.
	 */
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		if (file == null) {
			throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		}
		
		if (boletos == null) {
			throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		}
		
		// definimos por padrão como string vazia para não concatenarmos null
		arquivo = "";
		
		// Se utilizarmos header adicionamos seu conteúdo a String. 
		if (utilizaHeader()) {
			arquivo += header(remessa) + "" + "\r\n";
		}
		
		Iterator it = boletos.iterator();
		
		while(it.hasNext()) {
			Object object = it.next();
			arquivo += linhaDetalhe(object, remessa, isRemessaAlteracao) + "" + "\r\n";
		}
		
		// The footer must come last because it reads the counters accumulated by every
		// linhaDetalhe call.
		arquivo += footer(remessa);
		
		
		try (FileWriter out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1)) {
			out.write(arquivo);
		} catch (IOException e) {
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		}
	}



}
