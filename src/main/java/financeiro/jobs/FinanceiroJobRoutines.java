/*
 * Holds the routine names that queued processing entries carry, each constant's value equal to its
 * own name. The job delegators in this package compare FilaProcessamento.getRotina() against these
 * in validaObjeto to decide whether they handle an entry.
 */
package financeiro.jobs;

import base.server.tarefa.agendada.job.BaseJobRoutines;

public class FinanceiroJobRoutines extends BaseJobRoutines {

	/**
	 * Claimed by JobMovimentoContabil, which passes the reference id to accounting movement
	 * processing.
	 */
	public static final String PROCESSAMENTO_CONTABIL = "PROCESSAMENTO_CONTABIL";
	
	public static final String CRIAR_DIVIDA_VALOR_RESIDUAL = "CRIAR_DIVIDA_VALOR_RESIDUAL";
	
	public static final String PAY_CANCELAR_BOLETO = "PAY_CANCELAR_BOLETO";
	
	public static final String PAY_REGISTRAR_BOLETO = "PAY_REGISTRAR_BOLETO";
	
	public static final String PAY_ASAAS_CLIENTE_NOTIFICACAO = "PAY_ASAAS_CLIENTE_NOTIFICACAO";
	
	public static final String NFSE_AUTOMATIZACAO = "NFSE_AUTOMATIZACAO";
	
	public static final String PLUG_NOTAS_NFSE_PROCESSAMENTO = "PLUG_NOTAS_NFSE_PROCESSAMENTO";
	
	/**
	 * Single-note send, claimed by JobEnvioNfsePlugNotas; the reference is a NotaFiscal id.
	 */
	public static final String PLUG_NOTAS_ENVIO_NFSE = "PLUG_NOTAS_ENVIO_NFSE";
	
	/**
	 * Batch send, claimed by JobEnvioLoteNfsePlugNotas; the reference is a gateway configuration
	 * id, not a note.
	 */
	public static final String PLUG_NOTAS_ENVIO_NFSE_LOTE = "PLUG_NOTAS_ENVIO_NFSE_LOTE";
	
	public static final String PLUG_NOTAS_RESOLVE_NOTA = "PLUG_NOTAS_RESOLVE_NOTA";
	
	/**
	 * Claimed by JobNfseCancelarNotasPlugNotas, which also takes a gateway configuration id as
	 * reference.
	 */
	public static final String PLUG_NOTAS_CANCELAR_NOTA = "PLUG_NOTAS_CANCELAR_NOTA";
	
	public static final String NFSE_ENVIO_EMAIL = "NFSE_ENVIO_EMAIL";
	
	public static final String NFSE_ENVIO_STORAGE = "NFSE_ENVIO_STORAGE";
	
	public static final String BOLETO_ENVIO_EMAIL = "BOLETO_ENVIO_EMAIL";
	
	public static final String PROCESSA_ORDEM_VENDA_DYNAMICS = "PROCESSA_ORDEM_VENDA_DYNAMICS";
	
	public static final String CANCELAR_ACORDO_FINANCEIRO = "CANCELAR_ACORDO_FINANCEIRO";

	public static final String PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO = "PAY_PIX_GATEWAY_VERIFICA_PAGAMENTO";
	
	
}
