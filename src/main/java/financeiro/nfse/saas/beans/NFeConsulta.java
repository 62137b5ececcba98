package financeiro.nfse.saas.beans;

/**
 * NF-e counterpart of NFSeConsulta that shares the INFSeObject marker. It adds chave, nnf, cstat
 * and lote, and has no nrps, protocol, group, series or type fields.
 */
public class NFeConsulta implements INFSeObject{

	/**
	 * All sixteen fields are Strings and stay null until set. No value is parsed or checked here.
	 */
	private String idintegracao;
	private String situacao;
    private String nnota;
	private String dtemissao;
	private String dtautorizacao;
	private String dtcancelamento;
	private String email;
	private String handle;
	private String cidade;
	private String cnpjtomador;
	private String nometomador;
	private String chave;
	private String nnf;
	private String motivo;
	private String cstat;
	private String lote;
	
	/**
	 * @return the idintegracao
	 */
	public String getIdintegracao() {
		return idintegracao;
	}
	/**
	 * @param idintegracao the idintegracao to set
	 */
	public void setIdintegracao(String idintegracao) {
		this.idintegracao = idintegracao;
	}
	/**
	 * @return the situacao
	 */
	public String getSituacao() {
		return situacao;
	}
	/**
	 * @param situacao the situacao to set
	 */
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	/**
	 * @return the nnota
	 */
	public String getNnota() {
		return nnota;
	}
	/**
	 * @param nnota the nnota to set
	 */
	public void setNnota(String nnota) {
		this.nnota = nnota;
	}
	/**
	 * @return the dtemissao
	 */
	public String getDtemissao() {
		return dtemissao;
	}
	/**
	 * @param dtemissao the dtemissao to set
	 */
	public void setDtemissao(String dtemissao) {
		this.dtemissao = dtemissao;
	}
	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * @return the handle
	 */
	public String getHandle() {
		return handle;
	}
	/**
	 * @param handle the handle to set
	 */
	public void setHandle(String handle) {
		this.handle = handle;
	}
	/**
	 * @return the dtautorizacao
	 */
	public String getDtautorizacao() {
		return dtautorizacao;
	}
	/**
	 * @param dtautorizacao the dtautorizacao to set
	 */
	public void setDtautorizacao(String dtautorizacao) {
		this.dtautorizacao = dtautorizacao;
	}
	/**
	 * @return the dtcancelamento
	 */
	public String getDtcancelamento() {
		return dtcancelamento;
	}
	/**
	 * @param dtcancelamento the dtcancelamento to set
	 */
	public void setDtcancelamento(String dtcancelamento) {
		this.dtcancelamento = dtcancelamento;
	}
	/**
	 * @return the cidade
	 */
	public String getCidade() {
		return cidade;
	}
	/**
	 * @param cidade the cidade to set
	 */
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	/**
	 * @return the cnpjtomador
	 */
	public String getCnpjtomador() {
		return cnpjtomador;
	}
	/**
	 * @param cnpjtomador the cnpjtomador to set
	 */
	public void setCnpjtomador(String cnpjtomador) {
		this.cnpjtomador = cnpjtomador;
	}
	/**
	 * @return the nometomador
	 */
	public String getNometomador() {
		return nometomador;
	}
	/**
	 * @param nometomador the nometomador to set
	 */
	public void setNometomador(String nometomador) {
		this.nometomador = nometomador;
	}
	/**
	 * @return the motivo
	 */
	public String getMotivo() {
		return motivo;
	}
	/**
	 * @param motivo the motivo to set
	 */
	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
	
	/**
	 * @return the chave
	 */
	public String getChave() {
		return chave;
	}
	/**
	 * @param chave the chave to set
	 */
	public void setChave(String chave) {
		this.chave = chave;
	}
	/**
	 * @return the nnf
	 */
	public String getNnf() {
		return nnf;
	}
	/**
	 * @param nnf the nnf to set
	 */
	public void setNnf(String nnf) {
		this.nnf = nnf;
	}
	
	/**
	 * @return the cstat
	 */
	public String getCstat() {
		return cstat;
	}
	/**
	 * @param cstat the cstat to set
	 */
	public void setCstat(String cstat) {
		this.cstat = cstat;
	}
	/**
	 * @return the lote
	 */
	public String getLote() {
		return lote;
	}
	/**
	 * @param lote the lote to set
	 */
	public void setLote(String lote) {
		this.lote = lote;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints motivo right after nnota, not in declaration order, and labels lote as nlote, so
		// the text lines up with NFSeConsulta's output.
		return "NFeConsulta [idintegracao=" + idintegracao + ", situacao=" + situacao + ", nnota=" + nnota
				+ ", motivo=" + motivo + ", dtemissao=" + dtemissao + ", dtautorizacao=" + dtautorizacao
				+ ", dtcancelamento=" + dtcancelamento + ", email=" + email + ", handle=" + handle + ", cidade="
				+ cidade + ", cnpjtomador=" + cnpjtomador + ", nometomador=" + nometomador + ", chave=" + chave
				+ ", nnf=" + nnf + ", cstat=" + cstat + ", nlote=" + lote + "]";
	}
	
	
	/**
	 * Returns a fixed comma-separated list of seven field names that never depends on this
	 * instance's values. Renaming one of those fields does not update this text, so it must be
	 * edited by hand.
	 */
	public String toConsulta()
	{
		return "motivo, situacao, nnf, chave, handle, cstat, lote";  
	}
	
}
