package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BoletoManager;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.SequencialRemessaBanco;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import jdaap.gui.components.data.DateUtil;

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

public class SicrediRemessa400 extends AbstractArquivoRemessa {

	protected int registro = 0;
	protected boolean header = true;

	public SicrediRemessa400() {
		
	}

	/**
	 * O header é gravado junto com o primeiro detalhe em linhaDetalhe.
	 */
	@Override
	public String header(Remessa remessa) {
		String linha = "";
		
		return linha;
	}
	
	@Override
	public String footer(Remessa remessa) {
		registro++;
		// The footer is added last, so its record number equals the total record count. An empty
		// list yields a footer numbered 1 with no file header.
		String linha = "9"; // 1 a 1
		linha += "1"; // 2 a 2
		linha += "748"; // 3 a 5
		linha += StringUtil.lpad(remessa.getCodigoEmpresa(), 5, '0'); // 6 a
																		// 10
		//011 a 394 - Brancos
		linha += StringUtil.lpad("", 384, ' ');
		/**Número do registro no arquivo**/
		linha += StringUtil.lpad( registro+"", 6, '0'); // 395 a 400
		linha += "\r\n";
		
		return linha;
	}
	
	@Override
	public Boolean utilizaHeader(){
		return false;
	}

	/*
	 * 001 a 400 Registro Detalhe padrão
	 */
	@Override
	public String linhaDetalhe(Object boleto, Remessa remessa, boolean isRemessaAlteracao)
			throws GenericException {

		String linha = "";
		BoletoRemessa br = (BoletoRemessa)boleto;
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		/**header**/
		if(header){
			header = false;
			registro++;
			linha += "0"; // 1 a 1
			linha += "1"; // 2 a 2
			linha += "REMESSA"; // 3 a 9
			linha += "01"; // 10 a 11
			linha += StringUtil.rpad("COBRANCA", 15, ' '); // 12 a 26
			linha += StringUtil.lpad(mr.getCodigoCedente(), 5, '0'); // 27 a 31
			linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0'); // 32 a 45
			linha += StringUtil.rpad("", 31, ' '); // 46 a 76
			linha += "748"; // 77 a 79
			linha += StringUtil.rpad("SICREDI", 15, ' '); // 80 a 94
			// The generation date, taken when the first detail is written.
			linha += "" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()); // 95 a 102
			linha += StringUtil.rpad("", 8, ' '); // 103 a 110
			linha += StringUtil.lpad(mr.getSequencia3(), 7, '0'); // 111 a 117
			linha += StringUtil.rpad("", 273, ' '); // 118 a 390
			linha += "2.00";// 391 a 394 - Versão Layout
			linha += StringUtil.lpad(registro + "", 6, '0'); // 395 a 400
			linha += "\r\n";
		}
		
		// Each record takes the next number: header 1, first detail 2, an optional type-2 record
		// next, and the footer last.
		registro++;

		/*
		 * 001 a 001 - Identificação do registro detalhe => "1"
		 */
		linha += "1";

		/*
		 * 002 a 002 - Fixo "A"
		 */
		linha += "A";

		/*
		 * 003 a 003 - Fixo "A"
		 */
		linha += "A";

		/*
		 * 004 a 004 - Fixo "A"
		 */
		linha += "A";

		/*
		 * 005 a 016 - Uso exclusivo da Empresa
		 */
		linha += StringUtil.rpad("", 12, ' ');

		/*
		 * 017 a 017 - Fixo "A"
		 */
		linha += "A";

		/*
		 * 018 a 018 - Código da espécie do título
		 */
		linha += "A";

		/*
		 * 019 a 019 - Identificativo Aceite (A/N)
		 */
		linha += "A";

		/*
		 * 020 a 047 - Uso exclusivo Sicredi
		 */
		linha += StringUtil.rpad("", 28, ' ');

		/*
		 * 048 a 056 - Código Nosso Número
		 */
		linha += StringUtil.lpad(br.getNossoNumero() + br.getDigitoVerificador(), 9, '0');

		/*
		 * 057 a 062 - Brancos
		 */
		linha += StringUtil.rpad("", 6, ' ');

		/*
		 * 063 a 070 - Data atual
		 */
		linha += new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());

		/*
		 * 071 a 071 - espaço em branco
		 */
		linha += " ";

		/*
		 * 072 a 072 - Fixo "N"
		 */
		linha += "N";

		/*
		 * 073 a 073 - Uso exclusivo da Empresa
		 */
		linha += StringUtil.rpad("", 1, ' ');

		/*
		 * 074 a 074 - Fixo "B"
		 */
		linha += "B";

		/*
		 * 075 a 076 - parcela
		 */
		linha += "00";

		/*
		 * 077 a 078 - total do parcelamento
		 */
		linha += "00";

		/*
		 * 079 a 082 - Brancos
		 */
		linha += StringUtil.rpad("", 4, ' ');

		/*
		 * 083 a 092 - Zeros
		 */
		linha += "0000000000";

		/*
		 * 093 a 096 - Percentual da multa com duas decimais.
		 */
		if (br.getPercentualMulta() != null) {
			// String.format uses the default locale, so the decimal separator may be "." or ",";
			// both are stripped. Example: 2.5 gives "2.50", then "250", then "0250".
			linha += StringUtil.lpad(String.format("%.2f", br.getPercentualMulta()).replace(".", "").replace(",", ""),
					4, '0');
		} else {
			linha += "0000";
		}

		/*
		 * 097 a 108 - Brancos
		 */
		linha += StringUtil.rpad("", 12, ' ');

		/*
		 * 109 a 110
		 */
		linha += "01";

		/*
		 * 111 a 120, numero do boleto
		 */
		linha += StringUtil.lpad(br.getIdBoleto() + "", 10, '0');

		/*
		 * 121 a 126, vencimento
		 */
		linha += new SimpleDateFormat("ddMMyy").format(br.getDataVencimento());

		/*
		 * 127 a 139 - Valor do título
		 */
		linha += StringUtil.lpad(
				String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 13, '0');

		/*
		 * 140 a 148 - Brancos
		 */
		linha += StringUtil.rpad("", 9, ' ');

		/*
		 * 149 a 149 - espécie do titulo => aceite
		 */
		linha += "A";

		/*
		 * 150 a 150 - identificação de postagem (N-não, A-sim)
		 */
		linha += "N";

		/*
		 * 151 a 156 Data da emissão do título
		 */
		linha += new SimpleDateFormat("ddMMyy").format(br.getDataDocumento());

		/*
		 * 157 a 158 - Instrução de protesto (06) ou nenhuma (00)
		 */
		linha += (br.getDiasProtesto() != null && br.getDiasProtesto().intValue() > 0 ? "06" : "00");

		/*
		 * 159 a 160 - Dias para protesto
		 */
		linha += br.getDiasProtesto() != null && br.getDiasProtesto().intValue() > 0 ? StringUtil.lpad(br.getDiasProtesto().toString(),2,'0') : "00";

		/*
		 * 161 a 173 - Valor dos juros por dia de atraso
		 */
		if (br.getValorJurosDia() != null && br.getValorJurosDia() > 0.00D) {
			// Amounts lose their separator. Example: 12.3 gives "1230", padded to 13 digits.
			linha += StringUtil.lpad(
					String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			linha += "0000000000000";
		}

		/*
		 * 174 a 179 - Data para desconto
		 */
		linha += new SimpleDateFormat("ddMMyy").format(br.getDataDesconto() != null ? br.getDataDesconto() : br.getDataVencimento());

		/*
		 * 180 a 192 - Valor do desconto
		 */
		if (br.getValorDescontos() != null && br.getValorDescontos() > 0.00D) {
			linha += StringUtil.lpad(
					String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 13, '0');
		} else {
			linha += "0000000000000";
		}

		/*
		 * 193 a 205 - Valor do IOF
		 */
		linha += StringUtil.lpad("", 13, '0');

		/*
		 * 206 a 218 - Valor do abatimento
		 */
		linha += StringUtil.lpad(
				String.format("%.2f", 0.00D).replace(".", "").replace(",", ""), 13, '0');

		/*
		 * 219 a 219 1=CPF e 2=CNPJ
		 */
		if (br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))) {
			linha += "1";
		} else {
			linha += "2";
		}
				

		/*
		 * 220 a 220 - Zero
		 */
		linha += StringUtil.lpad("" , 1 , '0');
		
		/*
		 * 221 a 234 numero de inscrição
		 */
		if (br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf()))) {
			// The same CPF test as the type field is used, so the type and the number always
			// agree.
			linha += StringUtil.lpad( StringUtil.retiraFormatacao( br.getCpf() ) , 14 , '0');
		} else {
			linha += StringUtil.lpad( StringUtil.retiraFormatacao( br.getCnpj() ) , 14 , '0');
		}

		/*
		 * 235 a 274 - Nome do sacado, sem acentuação
		 */
		linha += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' ');

		/*
		 * 275 a 314 - Logradouro e número
		 */
		if (br.getLogradouro() != null) {
			linha += StringUtil.rpad( StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ") + (br.getNumero()!=null?" - "+br.getNumero():""), 40, ' ');
		} else {
			linha += StringUtil.rpad("", 40, ' ');
		}

		/*
		 * 315 a 319 - Zeros
		 */
		linha += StringUtil.lpad("", 5, '0');

		/*
		 * 320 a 325 - Zeros
		 */
		linha += StringUtil.lpad("", 6, '0');

		/*
		 * 326 a 326 - Branco
		 */
		linha += StringUtil.rpad("", 1, ' ');

		/*
		 * 327 a 334 - CEP
		 */
		linha += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCep()), 8, '0');

		/*
		 * 335 a 339 zeros
		 */
		linha += StringUtil.lpad("", 5, '0');

		/*
		 * 340 a 353 - Brancos
		 */
		linha += StringUtil.lpad("", 14, ' ');

		/*
		 * 354 a 394 - Brancos
		 */
		linha += StringUtil.rpad("", 41, ' ');

		/*
		 * 395 a 400 - Numero do registro
		 */
		linha += StringUtil.lpad(registro+"", 6, '0');

		linha += "\r\n";

		// Failures while loading instructions are printed and reported to the caller as a
		// GenericException.
		try {		
			ArrayList<BoletoInstrucaoBancaria> instrucoes = ObjectManagerServerCache.getInstance().getInstance(
					BoletoManager.class).findBoletoInstrucaoBancariaParaImpressao(br.getIdBoleto() , Session.getUsuario());
			//Mensagens
			if(instrucoes != null && !instrucoes.isEmpty()){
				registro++;
				
				/*
				 * 001 a 001 - Tipo de registro "2"
				 */
				linha += "2";

				/*
				 * 002 a 012 - Brancos
				 */
				linha += StringUtil.rpad("", 11, ' ');

				/**
				 * 013 A 021 - Nosso número
				 */
				linha += StringUtil.lpad( br.getNossoNumero() + br.getDigitoVerificador(), 9, ' ');

				/**
				 * 022 A 341 - Quatro mensagens de 80 posições, completadas com brancos
				 */
				int qtde = 0;
				// Exactly four 80-position slots (4 x 80 = 320, positions 22 to 341) are always
				// filled. Blank descriptions are skipped without using a slot, and slots left
				// after the list runs out are filled with spaces.
				int pos = 0;
				while(qtde <= 3){
					if(instrucoes.size() > pos && instrucoes.size() > 0){
						BoletoInstrucaoBancaria inst = instrucoes.get(pos);
						if(!inst.getDescricao().trim().equals("")){
							linha += StringUtil.rpad( StringUtil.trocaAcentuacao( inst.getDescricao() ), 80, ' ');
							qtde++;
						}
						pos++;
					}else{
						linha += StringUtil.rpad( "", 80, ' ');
						qtde++;
					}
				}
				
				/**
				 * 342 a 351 - Número do boleto
				 */
				linha += StringUtil.lpad( br.getIdBoleto() + "", 10, '0');
				
				/**
				 * 352 A 394 - BRANCOS
				 */
				linha += StringUtil.rpad( "", 43, ' ');

				/*
				 * 395 a 400 - Número do registro
				 */
				linha += StringUtil.lpad(registro+"", 6, '0');

				linha += "\r\n";
			}	
		} catch (RemoteException e) {
			e.printStackTrace();	
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		} catch (GenericException e) {
			e.printStackTrace();	
			throw new GenericException("Erro ao carregar as instruções do boleto!");
		}
		
		return linha;
	}
	
	@Override
	protected int getSequencialRemessa(Usuario usuario, MetodoRecebimento mr,
			ObjectManager om) throws GenericException, RemoteException {
		if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)
				&& (mr.getIdSequencialRemessaBanco() == null)) {
			throw new GenericException(
					"Não há uma sequencia configurada para este método de recebimento");
		}
		int seq = 0;
		if (Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)) {
			SequencialRemessaBanco srb = new SequencialRemessaBanco();
			srb.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
			srb = om.findByOnlyPrimaryKey(srb, usuario);
			seq = Integer.parseInt(srb.getSequencialRemessa());
			seq++;
			// The bank sequence goes back to 1 when today is later than the stored change date, so
			// it counts per day.
			if (DateUtil.compareOnlyDates(DateUtil.getSQLDate(), srb.getData_alteracao()) > 0) {
				seq = 1;
			}
			srb.setSequencialRemessa(String.valueOf(seq));
			srb.setDadosBasicos(usuario, false);
			om.update(srb, usuario);
		} else {
			AgenciaConta ac = null;
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			ac = om.findByPrimaryKey(ac, usuario);
			try {
				// If the stored value cannot be parsed, seq stays 0 and the first file gets 1.
				seq = Integer.parseInt(ac.getSequencialArquivoRemessa());
			} catch (Exception e) {
			}
			seq++;
			if (ac != null) {
				ac.setSequencialArquivoRemessa(String.valueOf(seq));
				om.update(ac, usuario);
			}
		}
		
		// sequencia3 is incremented and saved on every call in both modes. It is the value written
		// at 111 to 117 of the header.
		int seq3 = Integer.parseInt(mr.getSequencia3());
		seq3++;
		mr.setSequencia3(String.valueOf(seq3));
		om.update(mr, usuario);
		return seq;
	}
	
	@Override
	public Remessa gerarConfigRemessa(Object objeto, Usuario usuario) throws GenericException {
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		Remessa remessa = new Remessa();
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		remessa.setMetodoRecebimento(mr);
		try {
			// Building a configuration uses up sequence numbers, because getSequencialRemessa
			// persists the increments.
			int seq = getSequencialRemessa(usuario, mr, ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class));
			remessa.setNumeroSequencialRemessa(String.valueOf(seq));
			String data = "";
			Calendar cal = Calendar.getInstance();
			// The name is cedente code (5) + month + day (2) + "." + seq (3). Months 1 to 9 use
			// one digit. Example: code 123, 5 November, seq 2 gives "00123N05.002".
			int mes = cal.get(Calendar.MONTH) + 1;
			// meses 10, 11 e 12 viram uma letra no nome do arquivo
			if (mes == 10) {
				data += ("O");
			} else if (mes == 11) {
				data += ("N");
			} else if (mes == 12) {
				data += ("D");
			} else {
				data += (mes);
			}

			data += (new SimpleDateFormat("dd").format(Calendar.getInstance()
					.getTime()));
			remessa.setFileName(StringUtil.lpad(mr.getCodigoCedente(), 5, '0') + data + "." + StringUtil.lpad(seq+"", 3, '0'));
			return remessa;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	
	
	@Override
	public void gerarArquivoRemessa(File file, ArrayList boletos,
			Remessa remessa , boolean isRemessaAlteracao) throws GenericException {
		
		if(file == null) throw new GenericException("O caminho do arquivo deve ser informado para geração do arquivo de remessa.");
		if(boletos == null) throw new GenericException("Nenhum boleto informado para geração do arquivo de remessa.");
		
		arquivo = "";
		
		// utilizaHeader returns false here, so header() is never appended and the header comes
		// from linhaDetalhe.
		if(utilizaHeader())
			arquivo += header(remessa);
		
		//Detalhe
		Iterator it = boletos.iterator();
		while (it.hasNext()) {
			Object object = it.next();
			arquivo += linhaDetalhe(object, remessa , isRemessaAlteracao);
		}
		
		arquivo += footer(remessa);
		
		FileWriter out;
		try {
			
			// Written one byte a character (ISO-8859-1). Records already end in CRLF.
			out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
			try {
				out.write(arquivo);
			} finally {
				out.close();
			}
			
		} catch (IOException e) {
			// Write failures are printed and reported to the caller.
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa!");
		}
	}
}
