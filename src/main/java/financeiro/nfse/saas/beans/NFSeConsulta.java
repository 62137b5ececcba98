package financeiro.nfse.saas.beans;

/**
 * Holder for NFS-e query data. There is only the default constructor, and every field stays null
 * until its setter runs.
 */
public class NFSeConsulta implements INFSeObject{

	/**
	 * Every field is a String, dates and numbers included, so nothing is parsed or checked here.
	 * Values are kept exactly as given, and an empty string stays distinct from null.
	 */
	private String idintegracao;
	private String situacao;
	private String nlote;
	private String nrps;
    private String nnota;
	private String nprotocolo;
	private String motivo;
	private String dtemissao;
	private String dtautorizacao;
	private String dtcancelamento;
	private String email;
	private String handle;
	private String cidade;
	private String idgrupo;
	private String serie;
	private String tipo;
	private String cnpjtomador;
	private String nometomador;
	private String serieprestacao;
	
	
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
	 * @return the nlote
	 */
	public String getNlote() {
		return nlote;
	}
	/**
	 * @param nlote the nlote to set
	 */
	public void setNlote(String nlote) {
		this.nlote = nlote;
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
	 * @return the nprotocolo
	 */
	public String getNprotocolo() {
		return nprotocolo;
	}
	/**
	 * @param nprotocolo the nprotocolo to set
	 */
	public void setNprotocolo(String nprotocolo) {
		this.nprotocolo = nprotocolo;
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
	 * @return the idgrupo
	 */
	public String getIdgrupo() {
		return idgrupo;
	}
	/**
	 * @param idgrupo the idgrupo to set
	 */
	public void setIdgrupo(String idgrupo) {
		this.idgrupo = idgrupo;
	}
	/**
	 * @return the serie
	 */
	public String getSerie() {
		return serie;
	}
	/**
	 * @param serie the serie to set
	 */
	public void setSerie(String serie) {
		this.serie = serie;
	}
	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}
	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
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
	 * @return the serieprestacao
	 */
	public String getSerieprestacao() {
		return serieprestacao;
	}
	/**
	 * @param serieprestacao the serieprestacao to set
	 */
	public void setSerieprestacao(String serieprestacao) {
		this.serieprestacao = serieprestacao;
	}
	/**
	 * @return the nrps
	 */
	public String getNrps() {
		return nrps;
	}
	/**
	 * @param nrps the nrps to set
	 */
	public void setNrps(String nrps) {
		this.nrps = nrps;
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
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints all nineteen fields in declaration order, with null ones shown as the text null.
		// A new field does not appear here unless it is added by hand.
		return "NFSeConsulta [idintegracao=" + idintegracao + ", situacao=" + situacao + ", nlote=" + nlote + ", nrps="
				+ nrps + ", nnota=" + nnota + ", nprotocolo=" + nprotocolo + ", motivo=" + motivo + ", dtemissao="
				+ dtemissao + ", dtautorizacao=" + dtautorizacao + ", dtcancelamento=" + dtcancelamento + ", email="
				+ email + ", handle=" + handle + ", cidade=" + cidade + ", idgrupo=" + idgrupo + ", serie=" + serie
				+ ", tipo=" + tipo + ", cnpjtomador=" + cnpjtomador + ", nometomador=" + nometomador
				+ ", serieprestacao=" + serieprestacao + "]";
	}
	
}
