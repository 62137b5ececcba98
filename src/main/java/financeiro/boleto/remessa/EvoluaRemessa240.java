package financeiro.boleto.remessa;

import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.persistencia.tables.AgenciaConta;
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

import org.jboleto.remessa.Remessa;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Builds a CNAB 240 remittance file. The counters and header flags live on the instance and are
 * never reset, so one instance produces exactly one file. A second file from the same instance
 * would skip both headers and carry over the counts.
 */
public class EvoluaRemessa240 extends AbstractArquivoRemessa  {

	/**
	 * Counts the lot header, the detail segments and the lot trailer. The footer writes it as the
	 * lot's record count.
	 */
	int registroNoLote = 0;
	/**
	 * Counts every record in the file, including both headers and both trailers. One title with
	 * only P and Q gives 1 + 1 + 2 + 1 + 1 = 6.
	 */
	int registroNoArquivos = 0;
	/**
	 * Sequence number of the detail segment inside the lot. The first P segment is numbered 00001.
	 */
	int registro = 0;
	int lote = 0;
	int noTitulosNoLote = 0;
	Double valorTitulosNoLote = 0D;
	boolean createHeader = false;
	boolean createHeaderLote = false;
	
	/**
	 * The file header is written by linhaDetalhe on its first call instead, so the generic header
	 * step is switched off.
	 */
	public Boolean utilizaHeader (){
		return false;
	}
	
	
	public String header (Remessa remessa){
		return ""; // não utiliza header
	}
	
	
	/**
	 * Returns the segments for one title, plus the file and lot headers on the first call. The
	 * last segment has no trailing break because gerarArquivoRemessa adds it. The remessa must
	 * carry a MetodoRecebimento, which gerarConfigRemessa sets.
	 */
	public String linhaDetalhe (Object boleto, Remessa remessa, boolean isRemessaAlteracao) throws GenericException  {
		BoletoRemessa br = (BoletoRemessa) boleto;
		
		MetodoRecebimento mr = (MetodoRecebimento) remessa.getMetodoRecebimento();
		
		String line = "";
		
		// Interest starts counting one day after the due date. A due date of 10/03 gives 11/03.
		Calendar dataMultaJuros = Calendar.getInstance();
		dataMultaJuros.setTime(br.getDataVencimento());
		dataMultaJuros.add(Calendar.DATE, 1);
		
		// Only the first title of the file emits the file header.
		if(!createHeader){
			registroNoArquivos++;
			
			/*
			Header do Arquivo 
			*/
			line += "085";														//Código do banco na compensação 
			line += "0000";														//Lote de serviço 
			line += "0";														//Tipo de registro 
			line += StringUtil.rpad("", 9, ' ');								//Uso exclusivo do CNAB
			line += "2";														//Tipo de inscrição da empresa 1-CPF 2-CNPJ
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()), 14, '0');			//Nº inscrição da empresa
			line += StringUtil.rpad(mr.getSequencia1(), 20, ' ');												//Código do convênio no banco
			line += StringUtil.lpad(br.getAgencia(), 5, '0');												//Código da agência da empresa	
			line += StringUtil.lpad(br.getDvAgencia(), 1, ' ');													//Dígito verificador da agência
			line += StringUtil.lpad(br.getConta(), 12, '0');					//Nº conta da empresa
			line += StringUtil.lpad(br.getDvConta(), 1, ' ');													//Dígito verificador da conta
			line += " ";														//Dígito verificador da agência / conta
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' ');			// Nome da empresa	
			line += StringUtil.rpad("CENTRAL AILOS", 30, ' ');
			line += StringUtil.rpad("", 10, ' ');												//Anotacoes
			line += "1";														//1-Remessa 2- retorno
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());  //Data do sistema
			line += new SimpleDateFormat("HHmmss").format(Calendar.getInstance().getTime());  //Hora do sistema
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(), 6, '0');								//Nº sequencial da remessa / retorno
			line += "087";														// Lay-out
			line += "00000";													// Densidade
			line += StringUtil.rpad("", 20, ' ');								// Reserv. Banco  
			line += StringUtil.rpad("", 20, ' ');											// Reserv. Empresa  
			line += StringUtil.rpad("", 29, ' ');
			line += "\r\n";
			
			createHeader = true;
		}
		
		
		if(!createHeaderLote){
			lote ++;
			registroNoArquivos++;
			// Starts at 1 so that the lot header counts toward the lot's record total.
			registroNoLote = 1;
			noTitulosNoLote = 0;
			valorTitulosNoLote = 0D;			
			registro = 0;
										
			line += "085";															//	Código do banco na compen
			line += StringUtil.lpad(""+lote, 4, '0');								//	Lote de serviço	
			line += "1";															//	Tipo de registro	
			line += "R";															//	"R"	Tipo de operação	
			line += "01";															// Tipo do serviço	
			line += StringUtil.lpad("", 2, ' ');									//Uso exclusivo do CNAB
			line += "045";															//Nº da versão lay-out do lote		
			line += " ";															//	Uso exclusivo do CNAB	
			line += "2";															//	Tipo insc1ição da empresa 1-CPF/	2-CGC
			// The file header uses a 14-digit width for the registration number, the lot header
			// 15.
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpjCedente()),15, '0');//Nº inscrição da empresa	
			line += StringUtil.rpad(mr.getSequencia1(), 20, ' ');												//Código do convênio no banco	
			line += StringUtil.lpad(br.getAgencia(), 5, '0');										//Código da agência da empresa	//Código da agência da empresa
			line += StringUtil.lpad(br.getDvAgencia(), 1,  '0');									//Dígito verificador da agência	
			line += StringUtil.lpad(br.getConta(), 12, '0');	  								 //Código da conta corrente da empresa	
			line += StringUtil.lpad(br.getDvConta(), 1, '0');										//Dígito verificador da agência / conta	//"Reserva"	
			line += StringUtil.lpad("", 1, ' ');									//Dígito verificador da agência +  conta 
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCedente()).replace("_", " "), 30, ' ');	//	Nome da empresa	//Nome da empresa	
			line += StringUtil.rpad("", 40, ' ');									//	Mensagem	
			line += StringUtil.rpad("", 40, ' ');									//	Mensagem	
			line += StringUtil.lpad(remessa.getNumeroSequencialRemessa(),8, '0');									//Nº remessa/retorno
			line += new SimpleDateFormat("ddMMyyyy").format(Calendar.getInstance().getTime());		//	Data gravacao remessa/retorno	//Data da gravação remessa/retorno		
			line += StringUtil.lpad("", 8, '0');									//	"Data do crédito	
			line += StringUtil.rpad("", 33, ' ');									//	"Reserva Empresa	
			line += "\r\n";
			
			createHeaderLote = true;
		}
		
		
		// The P segment is the only place a title is counted, so noTitulosNoLote holds titles, not
		// segments.
		registroNoArquivos++;
		registroNoLote ++;
		registro ++;
		noTitulosNoLote ++;
		
		valorTitulosNoLote += br.getValorBoleto();
		
		
		
		line += "085";												// Código do banco na compen
		line += StringUtil.lpad(""+lote, 4, '0');					// Lote de serviço 								// Lote de serviço
		line += "3";												// Tipo de registro
		line += StringUtil.lpad(""+registro, 5, '0');				// Nº sequencial do registro no lote 	 			// Nº sequencial do registro no lote   
		line += "P";												// Cód. segmento  							// Cód. segmento   
		line += " ";												// Uso exclusivo do CNAB					// Uso exclusivo do CNAB   
		line += "01";												// Código de movimento remessa  				// Código de movimento remessa    
		line += StringUtil.lpad(br.getAgencia(), 5, '0');                   		// Código da agência da empresa	 							// Código da agência da empresa     
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');                    	// Dígito verificador da agência								// Dígito verificador da agência      
		line += StringUtil.lpad(br.getConta(), 12, '0');                 			// Código da conta corrente da empresa 							// Código da conta corrente da empresa       
		line += StringUtil.lpad(br.getDvConta(), 1, '0');                  		// Dígito verificador da agência/conta							// Dígito verificador da agência/conta      
		line += " ";												// Dígito verificador da ag. + conta
		
		String nn = StringUtil.rpad(br.getNossoNumero(),20,' ');
		
		line += nn; // Identificação título no banco   		
		line += "1";
		line += "1";
		line += "1";
		line += "2";
		line += "2";
		line += StringUtil.rpad(""+br.getIdBoleto(), 15, ' '); // Nº documento da empresa 													// Nº documento da empresa    
		if(br.getDataVencimento() != null){
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
		}else line += StringUtil.lpad("", 8, '0');
		// Turns the value into cents with no separator whatever the default locale prints. 1234.5
		// becomes "1234.50" or "1234,50", then "123450", then "000000000123450".
		line += StringUtil.lpad(String.format("%.2f", br.getValorBoleto()).replace(".", "").replace(",", ""), 15, '0'); // Valor nominal do título
		line += "00000";
		
		line += StringUtil.lpad(br.getDvAgencia(), 1, '0');																										// Dígito verificador da agência cobradora 			// Dígito verificador da agência cobradora  
		line += "02";																	//  outros bancos
		line += "A";
		
		
		if(br.getDataDocumento() != null){
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDocumento()); // Data Emissão do título 		// Data Emissão do título
		}else line += StringUtil.lpad("", 8, '0');
		
		boolean linhaR = false;
		
		
		// Code 1 means a daily amount from the day after the due date. Code 3 carries zero date
		// and zero value. A positive interest value also forces a segment R.
		if(br.getValorJuros() != null && br.getValorJuros() > 0D){  
			
			linhaR = true;
			
			line += '1';
			
			if(dataMultaJuros.getTime() != null) line += new SimpleDateFormat("ddMMyyyy").format(dataMultaJuros.getTime()); 				
			else line += StringUtil.lpad("", 8, '0'); // PAGAR 1 DIA APOS O VENCIMENTO Data de juros de 1 dia. 			 
			
			line += StringUtil.lpad(String.format("%.2f", br.getValorJurosDia()).replace(".", "").replace(",", ""), 15, '0'); // Juros de 1 dia
		}else{
			line += '3';
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}

		// A discount is written only when both a value (zero allowed) and a date exist. Otherwise
		// the code is 0 and the fields are zero-filled.
		if(br.getValorDescontos() != null && br.getValorDescontos() >=0 
				&& br.getDataDesconto() != null){
			line += "1";
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto());
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			line += "0";
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
		
		line += StringUtil.lpad("", 15, '0'); // Valor do IOF a ser recolhido 
		line += StringUtil.lpad("", 15, '0'); // Valor do Abatimento  
		line += StringUtil.rpad("" + br.getIdBoleto(), 25, ' '); // Identificação título da empresa 								// Identificação título da empresa 	
		
		int diasProtesto = 0;
		// Only 2 to 90 days are accepted. A value of 1, 91 or null writes code 3 with "00" days,
		// meaning no protest.
		if(br != null && br.getDiasProtesto() != null && br.getDiasProtesto() >1 && br.getDiasProtesto() <=90)
			diasProtesto = br.getDiasProtesto();
		
		String protestar = "3";
		if(diasProtesto > 0) protestar = "1"; // Cód. para protesto - 1 - Protestar   1 - Protestar
		line += "" + protestar;
		line += StringUtil.lpad(String.valueOf(diasProtesto), 2, '0');      
		
		line += "2"; // Conforme tbela ( OCORRENCIAS )
		
		line += "000";																					// Nº de dias para baixa
		line += "09"; 																					// Código da moeda 
		line += StringUtil.rpad("", 10, '0'); 																					// Uso exclusivo do CNAB 
		line += StringUtil.rpad("", 1, ' '); 																					// Uso exclusivo do CNAB 
		
		
		line += "\r\n";
				
//----------------------------- CODIGO SEGMENTO 'Q'				
		
		registroNoArquivos++;
		registroNoLote ++;
		registro ++;
		
		
		line += "085";											// Código do banco na compen
		line += StringUtil.lpad(""+lote, 4, '0');				// Lote de serviço										// Lote de serviço 
		line += "3";											// Tipo de registro
		line += StringUtil.lpad(""+registro, 5, '0');			// Nº sequencial do registro no lote 					// Nº sequencial do registro no lote    
		line += "Q";											// Cód. segmento 										// Cód. segmento    
		line += " ";											// Uso exclusivo do CNAB 								// Uso exclusivo do CNAB   
		line += "01"; 											//  Código de movimento remessa			// Código de movimento remessa retorno     01 - Entrada de títulos
		// A CPF that is still non-empty after stripping formatting makes the payer type 1.
		// Otherwise type 2 is used with the CNPJ.
		if(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf())) ) 													
			line += "1";
		else
			line += "2";							// Tipo inscrição Sacado									// Tipo inscrição Sacado
		
		
		if(br.getCpf() != null && !"".equals(StringUtil.retiraFormatacao(br.getCpf())) ) 
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCpf()), 15, '0');	// Numero inscrição Sacado							// Numero inscrição Sacado
		else
			line += StringUtil.lpad(StringUtil.retiraFormatacao(br.getCnpj()), 15, '0');
		
		line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getNome()).replace("_", " "), 40, ' ');	// Nome sacado								// Nome sacado   
		
		if(br.getLogradouro() != null){

			// The street number is joined with " - " before the 40-column padding.
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getLogradouro()).replace("_", " ") + 
					((br.getNumero() != null) ? " - " +  br.getNumero() : ""), 40, ' ');
		}else
			line += StringUtil.rpad("", 40, ' ');
		if(br.getBairro() != null)
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getBairro()).replace("_", " "), 15, ' ');
		else
			line += StringUtil.rpad("", 15, ' ');
		
		
		if(br.getCep() != null)
			line += StringUtil.lpad(br.getCep().replace("-","").replace(".",""), 8, '0');
		else
			line += StringUtil.lpad("", 8, '0');
		
		
		if(br.getCidade() != null)
			line += StringUtil.rpad(StringUtil.trocaAcentuacao(br.getCidade()), 15, ' ');
		else
			line += StringUtil.rpad("", 15, ' ');
	
		
		if(br.getUf() != null)
			line += StringUtil.rpad(br.getUf(), 2, ' ');
		else
			line += StringUtil.rpad("", 2, ' ');
		
		
		line += "0";
		line += StringUtil.lpad("", 15, '0');
		line += StringUtil.rpad("", 40, ' ');
		line += StringUtil.rpad("", 3, '0');
		
		line += StringUtil.rpad("",20, ' ');
		line += StringUtil.rpad("", 8, ' ');
		
		//------------// SEGMENTO R
		if(linhaR || br.getValorDescontos2() != null || br.getValorMulta() != null){ 


		// The Q line is left open until here. This break closes it, and the caller's break closes
		// whichever segment comes last.
		line += "\r\n";
		
		registroNoArquivos++;
		registroNoLote++;
		registro++;
		
		line += "085";									// Código do banco na compensação
		line += StringUtil.lpad(""+lote, 4, '0');			// LOTE DE SERVIÇO									// LOTE DE SERVIÇO
		line += "3";									// TIPO DE REGISTRO
		line += StringUtil.lpad(""+registro, 5, '0');		// NÚMERO SEQUENCIAL DO REGISTRO NO LOTE					// NÚMERO SEQUENCIAL DO REGISTRO NO LOTE   
		line += "R"; 									// CÓD. SEGMENTO PARA REMESSA								// CÓD. SEGMENTO PARA REMESSA
		line += StringUtil.rpad("", 1, ' ');			// USO EXCLUSIVO DO CNAB								// USO EXCLUSIVO DO CNAB   
		line += "01"; 									//Código de movimento remessa  01 - Entrada de títulos
		
		// The second discount follows the same rule as the first: value and date both present.
		if(br.getValorDescontos2() != null && br.getValorDescontos2() >=0 
				&& br.getDataDesconto2() != null){
		
			line += "1";
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataDesconto2());
			line += StringUtil.lpad(String.format("%.2f", br.getValorDescontos2()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			line += "0";
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
	
		line += StringUtil.rpad("", 24, '0'); // desconto 3
		
		// A fine uses the due date itself as its start date, not the day after.
		if(br.getValorMulta() != null){ //BRCC_NR_MULTA_BRC
			line += '1'; //valor multa
			line += new SimpleDateFormat("ddMMyyyy").format(br.getDataVencimento());
			line += StringUtil.lpad(String.format("%.2f", br.getValorMulta()).replace(".", "").replace(",", ""), 15, '0');
		}else{
			line += '0';
			line += StringUtil.lpad("", 8, '0');
			line += StringUtil.lpad("", 15, '0');
		}
		
		line += StringUtil.rpad("", 10, ' ');
		line += StringUtil.rpad("", 40, ' ');
		line += StringUtil.rpad("", 40, ' ');
		line += StringUtil.rpad("", 20, ' ');
		line += StringUtil.rpad("", 8, '0');
		
		
//----------------------------------------	
		
		
		line += "085";									// Código do banco na compen
		line += StringUtil.lpad(br.getAgencia(), 5, '0');						// Código da agência da empresa											// Código da agência da empresa
		line += StringUtil.lpad(br.getDvAgencia(), 1,  '0');								// Dígito verificador da agência
		line += StringUtil.lpad(br.getConta(), 12, '0');	  						// Código da conta corrente da empresa
		line += StringUtil.lpad(br.getDvConta(), 1, '0');									// Dígito verificador da agência / conta											// Dígito verificador da agência/conta
		line += StringUtil.lpad("", 1, ' ');	
		line += StringUtil.lpad("", 1, ' ');	
		line += StringUtil.lpad("", 9, ' ');
		
		}
		
		
		return line;
	}
	
	
	/**
	 * Writes the lot trailer and then the file trailer. It must run after every linhaDetalhe call,
	 * since it reads the running totals.
	 */
	public String footer (Remessa remessa){
		registroNoArquivos++;
		// Counts the lot trailer itself. One title with P and Q gives 1 + 2 + 1 = 4 records in the
		// lot.
		registroNoLote++;
		
		String line = "";
		
		
		line += "085";										//	Código do banco na compen
		line += StringUtil.lpad(""+lote, 4, '0');													//	Lote de serviço	
		line += "5";										//	Tipo de registro	
		line += StringUtil.rpad("", 9, ' ');											// Uso exclusivo do CNAB
		line += StringUtil.lpad(""+registroNoLote, 6, '0');								//	Quantidade de registros do lote	
		line += StringUtil.lpad(""+noTitulosNoLote, 6, '0');														//	Quantidade de títulos em cobrança
		// The cents value is padded to 15 and then to 17, so the field ends up 17 digits wide.
		line += StringUtil.lpad(StringUtil.lpad(String.format("%.2f", valorTitulosNoLote).replace(".", "").replace(",", ""), 15, '0'),17 , '0');	//	Valor tot. dos titulos em carteiras	
		line += StringUtil.lpad("", 6, '0');												//	Quantidade títulos cobrança simples	
		line += StringUtil.lpad("", 17, '0');									//	"Valor tot. títulos cobrança simples	
		line += StringUtil.lpad("", 6, '0');												//	Quantidade títulos cobrança vinculada	
		line += StringUtil.lpad("", 17, '0');									//	"Val. tot. títulos em cobrança vinculada	
		line += StringUtil.lpad("", 6, '0');										//	Quantidade títulos em cobr. caucionada	
		line += StringUtil.lpad("", 17, '0');										//	Val. tot. tits. em cobr. caucionada	
		line += StringUtil.rpad("", 8, ' ');	
		line += StringUtil.rpad("", 117, ' ');   // Reserva empresa
		line += "\r\n";

		// Counts the file trailer before it is written, so the total includes itself.
		registroNoArquivos++;

		line += "085";
		line += "9999"; // Lote de serviço
		line += "9";										//	Tipo de registro	
		line += StringUtil.rpad("", 9, ' ');	 // Uso exclusivo do CNAB	
		line += StringUtil.lpad(""+lote, 6, '0');                       	 // QUANTIDADE DE LOTES DO ARQUIVO
		line += StringUtil.lpad(""+registroNoArquivos, 6, '0');	 //	Quantidade de registros do arquivo	
		
		line += StringUtil.rpad("",6, '0');	 //	Qtde contas conc. (lotes)	
		line += StringUtil.rpad("",205, ' ');	               // Reserva Empresa
		line += "\r\n";

		return line;
	}
	
	@Override
	public Remessa gerarConfigRemessa (Object objeto, Usuario usuario) throws GenericException{
		MetodoRecebimento mr = (MetodoRecebimento) objeto;
		// Using the bank sequence without one configured is rejected before anything is read or
		// updated.
		if(Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1) && mr.getIdSequencialRemessaBanco() == null){
			throw new GenericException("NÃ£o hÃ¡ uma sequencia configurada para este mÃ©todo de recebimento");
			
		}
		
		Remessa remessa = new Remessa();
		
		remessa.setCodigoEmpresa(mr.getCodigoCedente());
		remessa.setNomeEmpresa(mr.getCedente());
		
		AgenciaConta ac = null;
		// Without an account or a carteira, the remessa returns with only the company code and
		// name set. It then has no sequence, method or file name.
		if(mr.getIdAgenciaConta() != null && mr.getCarteira() != null){
			ac = new AgenciaConta();
			ac.setIdAgenciaConta(mr.getIdAgenciaConta());
			try{
				ObjectManager om = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
				int seq = 0;
				
				if(Validate.eq(mr.getUtilizarSequencialRemessaBanco(), 1)){
					SequencialRemessaBanco srb = new SequencialRemessaBanco();
					srb.setIdSequencialRemessaBanco(mr.getIdSequencialRemessaBanco());
					srb = om.findByOnlyPrimaryKey(srb, usuario);
					
					// The next number is parsed from the loaded SequencialRemessaBanco. A
					// non-numeric value throws NumberFormatException out of this method.
					seq = Integer.parseInt(srb.getSequencialRemessa());
					seq++;
					srb.setSequencialRemessa(String.valueOf(seq));
					
					om.update(srb, usuario);	
					
				}else{
				
					// atualiza o sequencial
					ac = om.findByPrimaryKey(ac, usuario);
					try{
						// A missing or non-numeric stored sequence falls back to 0, so that file
						// gets number 1.
						seq = Integer.parseInt(ac.getSequencialArquivoRemessa());
					}catch(Exception e){}
					seq++;
					if(ac != null){ 
						ac.setSequencialArquivoRemessa(String.valueOf(seq));
						om.update(ac, usuario);
					}
				}
				// The new sequence is already persisted at this point, before any file is written.
				remessa.setNumeroSequencialRemessa(String.valueOf(seq));
				
				remessa.setMetodoRecebimento(mr);
				
				String diaMes = new SimpleDateFormat("ddMM").format(Calendar.getInstance().getTime());
				
				// Example: on 5 March with sequence 7 the name is "CB050307.REM".
				remessa.setFileName("CB" + diaMes + StringUtil.lpad(""+seq, 2, '0') + ".REM");
				return remessa;	
			} catch (RemoteException e) {
				e.printStackTrace();
				throw new GenericException(e.getMessage());
			} catch (GenericException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return remessa;
		
	}
	
	
	/**
	 * The whole file is built in memory and written in one go, one byte a character (ISO-8859-1).
	 */
	public void gerarArquivoRemessa (File file, ArrayList boletos, Remessa remessa, boolean isRemessaAlteracao) throws GenericException {
		
		if(file == null) throw new GenericException ("O caminho do arquivo deve ser informado para geraÃ§Ã£o do arquivo de remessa.");
		// An empty list is accepted. Then no headers are written, and the footer alone emits a lot
		// trailer for lot 0000 and a file trailer counting 2 records.
		if(boletos == null) throw new GenericException ("Nenhum boleto informado para geraÃ§Ã£o do arquivo de remessa.");
		
		arquivo="";
		
		if (utilizaHeader ()){
			arquivo+=header(remessa) +""+"\r\n";
		}
		
 		Iterator it = boletos.iterator();
		while (it.hasNext()) {
			Object  object = it.next();
			
			// Every detail block ends with a line break, closing its last segment.
			arquivo+=linhaDetalhe(object, remessa, isRemessaAlteracao) +""+"\r\n";	
		}
		
		arquivo+=footer(remessa);
		
		try (FileWriter out = new FileWriter(file.getPath(), java.nio.charset.StandardCharsets.ISO_8859_1)) {
			out.write(arquivo);
			
		} catch (IOException e) {
			
			e.printStackTrace();
			throw new GenericException("Erro ao gravar o arquivo de remessa: " + e.getMessage());
		}
	}
	
	
	
	
}
