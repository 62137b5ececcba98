/*
 * Builds and carries the body of a Sicredi Pix charge request: calendario, devedor, valor, chave,
 * solicitacaoPagador and status. createCobrancaPixRequest fills it from a profile, a transaction,
 * a description and a key. The debtor's document is chosen by person type, and the name and
 * description are cut to length limits. Status is never set by the factory.
 */
package financeiro.webservice.sicredi.pix;

import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;

import financeiro.persistencia.tables.Transacao;

import java.io.Serializable;

public class SicrediPixRequest implements Serializable {

	private SicrediPixCalendarioRequest calendario;
	private SicrediPixDevedorRequest devedor;
	private SicrediPixValorRequest valor;
	private String chave;
	private String status;
	// Cortado em no máximo 140 caracteres
	private String solicitacaoPagador;
	
	public static SicrediPixRequest createCobrancaPixRequest(Perfil perfil, Transacao transacao, String descricaoCobranca,  String chave) {
		SicrediPixCalendarioRequest calendario = new SicrediPixCalendarioRequest();
		// The same expiry of 3600 applies to every charge built here.
		calendario.setExpiracao(3600);
		
		SicrediPixDevedorRequest devedor = new SicrediPixDevedorRequest();
		// Only the exact string FISICA sends a CPF; any other person type, null included, sends
		// the CNPJ instead.
		if ("FISICA".equals(perfil.getTipoPessoa())) {
			devedor.setCpf(perfil.getCpf());
		} else {
			devedor.setCnpj(perfil.getCnpj());
		}
		// Cortado em no máximo 200 caracteres
		devedor.setNome(StringUtil.cutStringAt(perfil.getNome(), 200));
	
		SicrediPixValorRequest valor = new SicrediPixValorRequest();
		// The amount is sent as the text that toString gives for the transaction's value to pay,
		// with no rounding or formatting here.
		valor.setOriginal(transacao.getValorAPagar().toString());

		SicrediPixRequest req = new SicrediPixRequest();
		req.setCalendario(calendario);
		req.setDevedor(devedor);
		req.setValor(valor);
		req.setSolicitacaoPagador(StringUtil.cutStringAt(descricaoCobranca, 140));
		req.setChave(chave);
		
		return req;
	}

	public SicrediPixCalendarioRequest getCalendario() {
		return calendario;
	}

	public void setCalendario(SicrediPixCalendarioRequest calendario) {
		this.calendario = calendario;
	}

	public SicrediPixDevedorRequest getDevedor() {
		return devedor;
	}

	public void setDevedor(SicrediPixDevedorRequest devedor) {
		this.devedor = devedor;
	}

	public SicrediPixValorRequest getValor() {
		return valor;
	}

	public void setValor(SicrediPixValorRequest valor) {
		this.valor = valor;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getSolicitacaoPagador() {
		return solicitacaoPagador;
	}

	public void setSolicitacaoPagador(String solicitacaoPagador) {
		this.solicitacaoPagador = solicitacaoPagador;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
