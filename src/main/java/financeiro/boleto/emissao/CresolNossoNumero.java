/*
 * Generates the 11-digit sequential "nosso número" for a payment method and reads fields at fixed
 * character offsets from return-file lines. Generation runs under a lock on a class-wide manager
 * fetched on first use. It either increments a counter stored on the payment method record inside
 * the caller's transaction or takes the value from a shared sequential generator. Several readers
 * first call validaLinha, then read dates as DDMMYY with the century fixed at 20 and amounts as
 * digit strings whose last two digits are cents. Unparseable dates give null and unparseable
 * amounts give zero; getRateioLinhaRetorno handles records starting with "3".
 */
package financeiro.boleto.emissao;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.BancoNossoNumero;
import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.BoletoRateioRetorno;
import financeiro.persistencia.tables.MetodoRecebimento;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.Transaction;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Apart from the shared manager field the class holds no state, and every reader uses zero-based
 * substring offsets into a single line.
 */
public class CresolNossoNumero implements BancoNossoNumero
{
	
	/**
	 * Shared by every instance and assigned on first use; besides lookups it is the lock object,
	 * which serializes generation across instances, while the method-level synchronized covers
	 * only one instance.
	 */
	private static MetodoRecebimentoManager mrm;
	
	@Override
	public boolean isGeneratorSequencialReady()
	{
		return true;
	}
	
	/**
	 * Returns the next number padded with leading zeros to 11 characters: a stored counter of "41"
	 * becomes 42 and then "00000000042". The incremented counter is written through trx.update as
	 * part of the caller's transaction.
	 */
	@Override
	public synchronized String calculaNossoNumero(MetodoRecebimento mr,Transaction trx,Usuario usuario)throws Exception
	{
		Integer id_metodo_recebimento=mr.getIdMetodoRecebimento();
		
		if(mrm==null)
		{
			mrm=ObjectManagerServerCache.getInstance().getInstance(MetodoRecebimentoManager.class);
		}
		
		String retorno="";
		synchronized (mrm)
		{
			// Unless the method uses the shared generator, the record is reloaded by primary key
			// so the counter is read within this transaction rather than taken from the caller's
			// copy.
			if(!Validate.eq(mr.getUtilizarGeneratorSequencial(),1))
			{
				mr=mrm.findByPrimaryKey(id_metodo_recebimento,trx,null);
			}
			int seq=0;
			// Tested again on the reloaded record, so a stored flag of 1 switches to the generator
			// even when the caller's copy said otherwise.
			if(!Validate.eq(mr.getUtilizarGeneratorSequencial(),1))
			{
				// sequencia5 holds the counter as decimal text; a null or non-numeric value makes
				// parseInt throw, and the exception leaves the method before anything is updated.
				seq=Integer.parseInt(mr.sequencia5);
				 seq++;
				 mr.sequencia5=seq+"";
				 
				 trx.update(mr,usuario);
				 retorno=StringUtil.lpad(seq+"",11,'0');	
			}
			else
			{
				 // The value comes from the shared generator keyed by the payment method id, and
				 // the record itself is not updated on this path.
				 seq=BoletoSequencialGenerator.getInstance().getSequencial(mr.getIdMetodoRecebimento());
				 retorno=StringUtil.lpad(seq+"",11,'0');
			}
		}
		return retorno;	
	}
	
	/**
	 * Needs more than 126 characters and reads the 11 characters at 70–80, the same width as the
	 * generated numbers, trimmed of spaces; null or shorter lines give null.
	 */
	@Override
	public String getNossoNumeroLinhaRetorno(String linha)
	{
		if(linha!=null && linha.length()>126)
		{				
			String s=linha.substring(70,81).trim();
			
			return s;
		}
		return null;			
	}
	
	/**
	 * validaLinha guarantees more than 320 characters, so the status at 318–319 is always present.
	 * Only C6 and F6 count as invalid, and any other status, blank included, is reported as
	 * confirmed.
	 */
	public String getStatusRB(String linha)
	{
		if(validaLinha(linha))
		{
			String status= linha.substring(318,320);
			if(status.equals("C6"))
			{
				return "ENTRADA INVÁLIDA";
			}
			if(status.equals("F6"))
			{
				return"ENTRADA INVÁLIDA";
			}
			return "ENTRADA CONFIRMADA";
		}
		return "LINHA INVÁLIDA";
	}

	/**
	 * Reads the due date as DDMMYY at 146–151. Example: "150324" gives day 15, month index 2
	 * (March) and year "20"+"24" = 2024.
	 */
	@Override
	public Date getDataVencimento(String linha) 
	{
		if(validaLinha(linha) && linha.length()>152)
		{
			// Pega a data da linha
			String data=linha.substring(146,152);
			
			System.out.println("DATA TODA: "+data);
			String ano=data.substring(4,data.length());
			
			System.out.println("ano: "+ano);
			String mes=data.substring(2,4);
			System.out.println("mes: "+mes);
			String dia=data.substring(0,2);
			System.out.println("dia: "+dia);
			
			
			// The calendar starts at the current moment. The time of day is kept, and if a field
			// fails to parse, no date is returned.
			Calendar calendar=Calendar.getInstance();
			try
			{
				// 20+ano concatenates, so the int 20 becomes a text prefix and is not added to the
				// year. A Calendar from getInstance is lenient by default, so only non-numeric
				// text fails here; month 13 rolls into January of the next year instead of
				// returning null.
				calendar.set(Calendar.YEAR,new Integer(20+ano).intValue());
				calendar.set(Calendar.MONTH,new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			}
			catch (Exception e) 
			{
				return null;
			}
			System.out.println("DATA TODA: "+DateUtil.getSQLDate(calendar.getTime()));
			return DateUtil.getSQLDate(calendar.getTime());
			
		}
		return null;
	}
	

	/**
	 * Same DDMMYY parsing as the due date, read from 295–300; the 320-character minimum in
	 * validaLinha keeps this range in bounds.
	 */
	@Override
	public Date getDataLiquidacao(String linha)
	{
		if(validaLinha(linha) && linha.length()>152)
		{
			// Pega a data da linha
			String data=linha.substring(295,301);
			
			String ano=data.substring(4,data.length());
			String mes=data.substring(2,4);
			String dia=data.substring(0,2);
			
			Calendar calendar=Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR,new Integer(20+ano).intValue());
				calendar.set(Calendar.MONTH,new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			}
			catch (Exception e) 
			{
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());
			
		}
		return null;
	}
	
	/**
	 * The header must start with "02RETORNO" and carry "237" at 76–78. A non-null header shorter
	 * than 9 characters, or one starting with "02RETORNO" but shorter than 79, makes substring
	 * throw instead of returning false.
	 */
	@Override
	public boolean validaArquivoRetorno(String headerArquivo)
	{
		if(headerArquivo!=null)
		{
			// Identificação
			String identificacao=headerArquivo.substring(0,9);
			if(identificacao.equals("02RETORNO"))
			{
				//Número Banco Retorno
				String numeroBanco=headerArquivo.substring(76,79);
				if(numeroBanco.equals("237"))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Null lines, lines of 320 characters or fewer, and lines with a blank occurrence code at
	 * 108–109 all give false.
	 */
	public boolean validaLinha(String linha)
	{
		if(linha==null)
		{
			return false;
		}
		
		if(linha.length()>320)
		{
			// Pega o código da ocorrencia
			String motivoOcorrencia=linha.substring(108,110);
			if(!motivoOcorrencia.trim().equals(""))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Payment date as DDMMYY at 110–115, directly after the occurrence code; the "20" prefix is
	 * built before parsing, with the same lenient Calendar handling as the other date readers.
	 */
	@Override
	public Date getDataPagamento(String linha)
	{
		if(validaLinha(linha) && linha.length()>116)
		{
			// Pega a data da linha
			String data=linha.substring(110,116);
			
			String dia=data.substring(0,2);
			String mes=data.substring(2,4);
			String ano="20"+data.substring(4,data.length());
			
			Calendar calendar=Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR,new Integer(ano).intValue());
				calendar.set(Calendar.MONTH,new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			}
			catch (Exception e) 
			{
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());			
		}
		return null;
	}
	

	/**
	 * Occurrence "02" derives the discount as face value minus amount paid, and every other code
	 * adds the abatement and discount fields. Lines failing validaLinha give null.
	 */
	@Override
	public Double getValorDescontos(String linha) 
	{		
		if(validaLinha(linha))
		{
									
			String valorPago;
			
			double desconto=0;
			
			String motivoOcorrencia=linha.substring(108,110);
			
			if(motivoOcorrencia.equals("02"))
			{
				// Pega o valor pago
				valorPago=linha.substring(253,266);
				
				// Thirteen digits with two implied decimals: "0000000014000" becomes
				// "00000000140.00", which is 140.00.
				valorPago=valorPago.substring(0,valorPago.length()-2)+"."+valorPago.substring(valorPago.length()-2,valorPago.length());
				
				
				//Pega o valor do titulo
				String valorTitulo=linha.substring(152,165);
				valorTitulo=valorTitulo.substring(0,valorTitulo.length()-2)+"."+valorTitulo.substring(valorTitulo.length()-2,valorTitulo.length());
				
				// transforma em double
				Double value=null;
				Double valueTitulo=null;
				
				try
				{
					value=new Double(valorPago);
					valueTitulo=new Double(valorTitulo);
				}
				catch (Exception e) 
				{
					// Double rejects a comma, so once the first parse of either field fails, both
					// values end at 0 and the discount becomes 0 - 0 = 0.
					try
					{
						value=new Double(valorPago.replace('.',','));
						valueTitulo=new Double(valorTitulo.replace('.',','));
					}
					catch (Exception e2) 
					{
						value=new Double("0");
						valueTitulo=new Double("0");
					}
				}
								
				// Faz o calculo do desconto
				desconto=FinanceiroUtil.subtrai(valueTitulo,value,2);
			}
			
			else
			{
			
				// Pega o valor de abatimento
				String valor1=linha.substring(240,253);
				// Abatement at 240–252 plus discount at 227–239, each with two implied decimals,
				// for example 5.00 + 2.50 = 7.50.
				valor1=valor1.substring(0,valor1.length()-2)+"."+valor1.substring(valor1.length()-2,valor1.length());
				
				//Pega o valor de desconto
				String valor2=linha.substring(227,240);
				valor2=valor2.substring(0,valor2.length()-2)+"."+valor2.substring(valor2.length()-2,valor2.length());
				
				// transforma em double
				Double value1=null;
				Double value2=null;
				try
				{
					value1=new Double(valor1);
					value2=new Double(valor2);
				}
				catch (Exception e) 
				{
					try
					{
						value1=new Double(valor1.replace('.',','));
						value2=new Double(valor2.replace('.',','));
					}
					catch (Exception e2) 
					{
						value1=new Double("0");
						value2=new Double("0");
					}
				}
				
				// soma os valores
				desconto=FinanceiroUtil.soma(value1,value2,2);
			}
			
			// A negative discount returns 0.0, not null.
			if(desconto<0)
			{
				return new Double(0).doubleValue();
			}
			
			return desconto;
		}
		
		return null;
	}

	/**
	 * Interest is the 13-digit field at 266–278, directly after the amount paid, with two implied
	 * decimals; an unparseable field gives 0 and a line failing validaLinha gives null.
	 */
	@Override
	public Double getValorJuros(String linha) 
	{
	
		if(validaLinha(linha))
		{				
			String valor=linha.substring(266,279);
			valor=valor.substring(0,valor.length()-2)+"."+valor.substring(valor.length()-2,valor.length());
			
			Double value=null;
			try
			{
				value=new Double(valor);
			}
			catch (Exception e) 
			{
				try
				{
					value=new Double(valor.replace('.',','));
				}
				catch (Exception e2) 
				{
					value=new Double("0"); 
				}
			}
			
			return value;
			
		}
		
		return null;
	}

	@Override
	public Double getValorMulta(String linha)
	{
		return null;
	}


	/**
	 * Amount paid from 253–265, the same field the "02" discount subtracts from face value;
	 * "0000000012345" gives 123.45.
	 */
	@Override
	public Double getValorPago(String linha) 
	{
		if(validaLinha(linha))
		{				
			String valor=linha.substring(253,266);
			valor=valor.substring(0,valor.length()-2)+"."+valor.substring(valor.length()-2,valor.length());
			
			Double value=null;
			try
			{
				value=new Double(valor);
			}
			catch (Exception e) 
			{
				try
				{
					value=new Double(valor.replace('.',','));
				}
				catch (Exception e2) 
				{
					value=new Double("0"); 
				}
			}
			
			return value;
		}
		return null;
	}

	/**
	 * Checks only for more than 126 characters, not validaLinha. For codes 06, 15 and 17 it
	 * returns the 25 characters at 37–61, trimmed; any other code gives null.
	 */
	@Override
	public String getCodigoControleCedente(String linha)
	{
		if(linha!=null && linha.length()>126)
		{
			// Pega o código da ocorrencia
			String motivoOcorrencia=linha.substring(108,110);
			
			if(motivoOcorrencia.equals("06") || motivoOcorrencia.equals("15") || motivoOcorrencia.equals("17") )
			{
				return linha.substring(37,62).trim();	
			}
		}
		
		return null;
	}

	/**
	 * Unlike the other readers, there is no null check here, so a null line throws
	 * NullPointerException; lines of 100 characters or fewer give null. The date is DDMMYY at
	 * 94–99.
	 */
	@Override
	public Date getDataProcessamentoBanco(String linha)
	{
		if(linha.length()>100)
		{			
			String data=linha.substring(94,100);
			
			String ano=data.substring(4,data.length());
			String mes=data.substring(2,4);
			String dia=data.substring(0,2);
			
			Calendar calendar=Calendar.getInstance();
			try
			{
				calendar.set(Calendar.YEAR,new Integer(20+ano).intValue());
				calendar.set(Calendar.MONTH,new Integer(mes).intValue()-1);
				calendar.set(Calendar.DAY_OF_MONTH,new Integer(dia).intValue());
			}
			catch (Exception e) 
			{
				// A non-numeric field prints its stack trace before null is returned, while the
				// other date readers return null without output.
				e.printStackTrace();
				return null;
			}
			
			return DateUtil.getSQLDate(calendar.getTime());	
			
		}
		return null;
	}
	
	/**
	 * Lines of exactly 240 characters take the code from 15–16, and all other lines over 126
	 * characters take it from 108–109. A code missing from the table gives null, but a null or
	 * short line gives an empty string.
	 */
	@Override
	public String getMotivoOcorrencia(String linha)
	{		
		if(linha!=null && linha.length()>126)
		{
			String motivoOcorrencia=null;
			
			if(linha.length()==240)
			{
				// Pega o código da ocorrencia
				 motivoOcorrencia=linha.substring(15,17);			
			}
			else
			{
				 motivoOcorrencia=linha.substring(108,110);
			}
			// The table is rebuilt on every call and holds one description per two-character code.
			Map<String, String> ocorencias = new HashMap<String, String>();

			ocorencias.put("00", "Ocorrência Desconhecida");
			ocorencias.put("02", "Entrada confirmada");
			ocorencias.put("03", "Entrada rejeitada");
			ocorencias.put("04", "Transferência de carteira/entrada");
			ocorencias.put("05", "Transferência de carteira/baixa");
			ocorencias.put("06", RECEBIMENTO);
			ocorencias.put("07", "Confirmação do Recebimento da Instrução de Desconto");
			ocorencias.put("08", "Confirmação do Recebimento do Cancelamento do Desconto");
			ocorencias.put("09", "Baixa");
			ocorencias.put("11", "Títulos em carteira (em ser)");
			ocorencias.put("12", "Confirmação recebimento instrução de abatimento");
			ocorencias.put("13", "Confirmação recebimento instrução de cancelamento de abatimento");
			ocorencias.put("14", "Confirmação recebimento instrução alteração de vencimento");
			ocorencias.put("15", "Franco de pagamento");
			ocorencias.put("17", "Liquidação após baixa ou liquidação de título não registrado");
			ocorencias.put("19", "Confirmação recebimento instrução de protesto");
			ocorencias.put("20", "Confirmação recebimento instrução de sustação/cancelamento de protesto");
			ocorencias.put("23", "Remessa a cartório (aponte em cartório)");
			ocorencias.put("24", "Retirada de cartório e manutenção em carteira");
			ocorencias.put("25", "Protestado e baixado (baixa por ter sido protestado)");
			ocorencias.put("26", "Instrução rejeitada");
			ocorencias.put("27", "Confirmação do pedido de alteração de outros dados");
			ocorencias.put("28", "Débito de tarifas/custas");
			ocorencias.put("29", "Ocorrências do pagador");
			ocorencias.put("30", "Alteração de dados rejeitada");
			ocorencias.put("33", "Confirmação da Alteração dos Dados do Rateio de Crédito ");
			ocorencias.put("34", "Confirmação do Cancelamento dos Dados do Rateio de Crédito");
			ocorencias.put("35", "Confirmação do Desagendamento do Débito Automático");
			ocorencias.put("36", "Confirmação de envio de e-mail/SMS");
			ocorencias.put("37", "Envio de e-mail/SMS rejeitado");
			ocorencias.put("38", "Confirmação de alteração do Prazo Limite de Recebimento");
			ocorencias.put("39", "Confirmação de Dispensa de Prazo Limite de Recebimento");
			ocorencias.put("40", "Confirmação da alteração do número do título dado pelo cedente");
			ocorencias.put("41", "Confirmação da alteração do número controle do Participante");
			ocorencias.put("42", "Confirmação da alteração dos dados do Sacado");
			ocorencias.put("43", "Confirmação da alteração dos dados do Sacador/Avalista");
			ocorencias.put("44", "Título pago com cheque devolvido");
			ocorencias.put("45", "Título pago com cheque compensado");
			ocorencias.put("46", "Instrução para cancelar protesto confirmada");
			ocorencias.put("47", "Instrução para protesto para fins falimentares confirmada");
			ocorencias.put("48", "Confirmação de instrução de transferência de carteira/modalidade de cobrança");
			ocorencias.put("49", "Alteração de contrato de cobrança");
			ocorencias.put("50", "Título pago com cheque pendente de liquidação");
			ocorencias.put("51", "Título DDA reconhecido pelo sacado");
			ocorencias.put("52", "Título DDA não reconhecido pelo sacado");
			ocorencias.put("53", "Título DDA recusado pela CIP");
			ocorencias.put("54", "Confirmação da Instrução de Baixa de Título Negativado sem Protesto");
			ocorencias.put("55", "Confirmação de Pedido de Dispensa de Multa");
			ocorencias.put("56", "Confirmação do Pedido de Cobrança de Multa");
			ocorencias.put("57", "Confirmação do Pedido de Alteração de Cobrança de Juros");
			ocorencias.put("58", "Confirmação do Pedido de Alteração do Valor/Data de Desconto");
			ocorencias.put("59", "Confirmação do Pedido de Alteração do Cedente do Título");
			ocorencias.put("60", "Confirmação do Pedido de Dispensa de Juros de Mora ");		
			
			return ocorencias.get(motivoOcorrencia);
		}
		return "";
	}
	
	/**
	 * Reasons are tested in ascending code order, and a null line throws.
	 */
	public String getMotivoEntradaRejeitada(String linha)
	{
		// Needs at least 328 characters. The first code in the order below that is one of the five
		// two-character codes in these ten characters wins, so only one reason is reported.
		String motivo=linha.substring(318,328).replaceAll("(..)","$1|");
		String motivoRej="";
		if(motivo.contains("02"))
		{
			motivoRej=" | Código do registro detalhe inválido";
		}
		else
		if(motivo.contains("03"))
		{
			motivoRej=" | Código da ocorrência inválida";
		}
		else
		if(motivo.contains("04"))
		{
			motivoRej=" | Código de ocorrência não permitida para a carteira";	
		}
		else
		if(motivo.contains("05"))
		{
			motivoRej=" | Código de ocorrência não numérico";
		}
		else
		if(motivo.contains("07"))
		{
			motivoRej= " | Agência/conta/Digito - Inválido";	
		}
		else
		if(motivo.contains("08"))
		{
			motivoRej=" | Nosso número inválido";
		}
		else
		if(motivo.contains("09"))
		{
			motivoRej=" | Nosso número duplicado";
		}
		else
		if(motivo.contains("10"))
		{
			motivoRej=" | Carteira inválida";
		}
		else
		if(motivo.contains("13"))
		{
			motivoRej=" | Identificação da emissão do bloqueto inválida";
		}
		else
		if(motivo.contains("16"))
		{
			motivoRej= " | Data de vencimento inválida";	
		}
		else
		if(motivo.contains("18"))
		{
			motivoRej=" | Vencimento fora do prazo de operação";
		}
		else
		if(motivo.contains("20"))
		{
			motivoRej=" | Valor do Título inválido";
		}
		else
		if(motivo.contains("21"))
		{
			motivoRej=" | Espécie do Título inválida";	
		}
		else
		if(motivo.contains("22"))
		{
			motivoRej=" | Espécie não permitida para a carteira";
		}
		else
		if(motivo.contains("24"))
		{
			motivoRej=" | Data de emissão inválida";
		}
		else
		if(motivo.contains("28"))
		{
			motivoRej=" | Código do desconto inválido";
		}
		else
		if(motivo.contains("38"))
		{
			motivoRej=" | Prazo para protesto inválido";
		}
		else
		if(motivo.contains("44"))
		{
			motivoRej=" | Agência Cedente não prevista";
		}
		else
		if(motivo.contains("45"))
		{
			motivoRej=" | Nome do sacado não informado";
		}
		else
		if(motivo.contains("46"))
		{
			motivoRej=" | Tipo/número de inscrição do sacado inválidos";
		}
		else
		if(motivo.contains("47"))
		{
			motivoRej=" | Endereço do sacado não informado";
		}
		else
		if(motivo.contains("48"))
		{
			motivoRej=" | CEP Inválido";
		}
		else
		if(motivo.contains("50"))
		{
			motivoRej=" | CEP irregular - Banco Correspondente";
		}
		else{
			// Codes not listed, including an all-zero field, end here.
			motivoRej=" | Outros";
		}
		
		// Appends the 11 characters at 134–144, trimmed, giving text such as " | Nosso número
		// inválido Boleto = 12345".
		motivoRej += " Boleto = "+linha.substring(134,145).trim();
		return motivoRej;
	}
	
	
	@Override
	public Double getValorTitulo(String linha)
	{
		return null;
	}
	
	/**
	 * Returns an empty list for null lines or lines not starting with "3", and null for a "3" line
	 * under 400 characters; otherwise it returns up to three entries. Each slot stores the account
	 * (12 characters), the value (15 digits with two implied decimals) and the holder (40
	 * characters) without trimming.
	 */
	@Override
	public ArrayList<BoletoRateioRetorno> getRateioLinhaRetorno(String linha)
	{
		ArrayList<BoletoRateioRetorno> rateios=new ArrayList<BoletoRateioRetorno>();
		
		if(linha!=null && linha.startsWith("3"))
		{			
			if(linha.length()>=400)
			{
				// Até três rateios por linha: conta, valor e titular de cada beneficiário
				
				// Pega o nosso número
				String nossoNumero=linha.substring(17,28);
				// A number made only of zeros and spaces, such as "00000000000", means there is no
				// split data; the same zero-and-space test is applied to each account below.
				if(nossoNumero.replaceAll("0","").trim().isEmpty())
				{
					return rateios;
				}
				
				String titular=linha.substring(80,120);	
				String conta=linha.substring(52,64);
				String strValor=linha.substring(65,80);	
				
				// The first empty account ends the scan, so a filled later slot after an empty
				// earlier one is never read.
				if(conta.replaceAll("0","").trim().isEmpty())
				{
					return rateios;
				}
				
				// Gera um rateio						
				BoletoRateioRetorno rateio1=new BoletoRateioRetorno();
				rateio1.setNossoNumero(nossoNumero);
				rateio1.setTitular(titular);
				rateio1.setConta(conta);
				
				
				// "000000000012550" becomes "0000000000125.50", which is 125.50; each slot repeats
				// this conversion and falls back to 0 when parsing fails.
				strValor=strValor.substring(0,strValor.length()-2)+"."+strValor.substring(strValor.length()-2,strValor.length());
								
				Double value=null;
				try
				{
					value=new Double(strValor);
				}
				catch (Exception e) 
				{
					try
					{
						value=new Double(strValor.replace('.',','));
					}
					catch (Exception e2) 
					{
						value=new Double("0");
					}
				}
				
				rateio1.setValor(value);			
				rateios.add(rateio1);
				
				// Segundo Rateio
				titular=linha.substring(197,237);	
				// Second slot: account at 169–180, value at 182–196 and holder at 197–236, all
				// sharing the first slot's nosso número.
				conta=linha.substring(169,181);
				strValor=linha.substring(182,197);	
				
				if(conta.replaceAll("0","").trim().isEmpty())
				{
					return rateios;
				}
				// Gera um rateio
				BoletoRateioRetorno rateio2=new BoletoRateioRetorno();
				rateio2.setNossoNumero(nossoNumero);
				rateio2.setTitular(titular);
				rateio2.setConta(conta);
				
				strValor=strValor.substring(0,strValor.length()-2)+"."+strValor.substring(strValor.length()-2,strValor.length());
				
				value=null;
				try
				{
					value=new Double(strValor);
				}
				catch (Exception e) 
				{
					try
					{
						value=new Double(strValor.replace('.',','));
					}
					catch (Exception e2) 
					{
						value=new Double("0");
					}
				}
				
				rateio2.setValor(value);			
				rateios.add(rateio2);
				
				
				// Terceiro Rateio
				titular=linha.substring(314,354);	
				// Third slot: account at 286–297, value at 299–313 and holder at 314–353; the list
				// is returned after it, so a line yields at most three entries.
				conta=linha.substring(286,298);
				strValor=linha.substring(299,314);	
				
				if(conta.replaceAll("0","").trim().isEmpty())
				{
					return rateios;
				}
				// Gera um rateio
				BoletoRateioRetorno rateio3=new BoletoRateioRetorno();
				rateio3.setNossoNumero(nossoNumero);
				rateio3.setTitular(titular);
				rateio3.setConta(conta);
				
				strValor=strValor.substring(0,strValor.length()-2)+"."+strValor.substring(strValor.length()-2,strValor.length());
				
				value=null;
				try
				{
					value=new Double(strValor);
				}
				catch (Exception e) 
				{
					try
					{
						value=new Double(strValor.replace('.',','));
					}
					catch (Exception e2) 
					{
						value=new Double("0");
					}
				}
				
				rateio3.setValor(value);			
				rateios.add(rateio3);			
				
				return rateios;
			}
			return null;
		}
		return rateios;
	}

}
