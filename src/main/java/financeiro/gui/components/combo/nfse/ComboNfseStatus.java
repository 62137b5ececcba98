/*
 * Deprecated text combo of NFS-e statuses, keyed by the NotaFiscal status constants with labels
 * written out here.
 */
package financeiro.gui.components.combo.nfse;

import financeiro.persistencia.tables.nsfe.NotaFiscal;

import jdaap.gui.components.combo.Combo;

@Deprecated
public class ComboNfseStatus extends Combo
{
	public ComboNfseStatus ()
	{
		// The first item has an empty key and a blank label as an empty choice. These labels are
		// fixed text, unlike ComboCheckNotaFiscalStatus, which takes its labels from
		// NotaFiscal.getStatusNotaFiscal, so the two combos can show different wording for the
		// same status.
		String itens = ", ;"+
		  			   NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO+",Aguardando liberação;"+ 
					   NotaFiscal.NFSE_AGUARDANDO_ENVIO+",Aguardando envio;"+
					   NotaFiscal.NFSE_AGUARDANDO_CONSULTA+",Aguardando retorno;"+
					   NotaFiscal.NFSE_AGUARDANDO_CANCELAMENTO+",Aguardando Cancelamento;"+
					   NotaFiscal.NFSE_AGUARDANDO_DESCARTE+",Aguardando Descarte;"+
					   NotaFiscal.NFSE_AUTORIZADA+",Autorizada;"+
					   NotaFiscal.NFSE_CANCELADA+",Cancelada;"+
					   NotaFiscal.NFSE_CANCELADA_MANUALMENTE+",Cancelada Manualmente;"+
					   NotaFiscal.NFSE_CANCELADA_POR_EXCESSO_TENTATIVAS+",Cancelada por número de tentativas;"+
					   NotaFiscal.NFSE_DISPENSADA+",Dispensada;"+
					   NotaFiscal.NFSE_DESCARTADA+",Descartada;"+
					   NotaFiscal.NFSE_ENVIADA+",Enviada para Prefeitura;"+
					   NotaFiscal.NFSE_ERRO_ENVIO+",Erro durante o envio;"+
					   NotaFiscal.NFSE_GERADA+",Gerada;"+
					   NotaFiscal.NFSE_PENDENTE+",Pendente;"+
					   NotaFiscal.NFSE_REGISTRADA+",Registrada;"+
					   NotaFiscal.NFSE_REJEITADA+",Rejeitada;"; 
		
		setItens(itens);
	}
}
