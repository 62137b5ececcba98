/*
 * Holds one row of a nota fiscal search. Columns of tb_nota_fiscal (alias nf) come in through
 * @Field getters, and values from joined tables come in through @Lookup getters; each @Lookup uses
 * a columnAlias or SQL expression that names an alias declared in the class's @QueryDefault from
 * clause. That from clause inner-joins the issuing user's funcionario and perfil, the empresa, the
 * tomador perfil, the prestação city and state, the serviço and the gateway configuration, so a
 * nota missing any of those rows drops out of the result. The cancelling user, the tomador's city,
 * state and country, the retention guia and the lote are left-joined, so when they are absent
 * their values arrive as null. Several monetary getters read the guia's figure when a guia row was
 * joined and the nota's own figure otherwise. Apart from the getter for discriminacaoServico,
 * which strips a separator pattern, every accessor only stores or returns its field.
 */
package financeiro.persistencia.tables.nsfe;

import base.persistencia.tables.nota.fiscal.GatewayNotaFiscal;

import java.sql.Date;
import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * @Table - Nome da tabela no banco de dados
 * @QueryDefault.alias - Nome que sera usado na QueryDefault structure
 * @QueryDefault.from - From que sobrescreve o da SWA
 * @QueryDefault.where - Where que sobrescreve o da SWA
 */
@Table (
   value = "tb_xx",
   generator = "gen_tb_xx",
   excludeFields = ""
)

@QueryDefault (
   alias = "nf",
   from = " tb_nota_fiscal nf "
  		+ "	JOIN tb_usuario us_emi "
				+ "						ON (us_emi.id_usuario = nf.id_usuario_emissao) "
			+ "	JOIN tb_funcionario fn_emi "
							+ "					ON (fn_emi.id_funcionario = us_emi.id_funcionario) "
			+ "	JOIN tb_perfil pf_emi"
						+ "						ON (pf_emi.id_perfil = fn_emi.id_perfil) "
			+ "	LEFT JOIN tb_usuario us_can "
							+ "				ON (us_can.id_usuario = nf.id_usuario_cancelamento) "
			+ "	LEFT JOIN tb_funcionario fn_can "
									+ "			ON (fn_can.id_funcionario = us_can.id_funcionario) "
			+ "	LEFT JOIN tb_perfil pf_can"
									+ "					ON (pf_can.id_perfil = fn_can.id_perfil) "
			+ "	JOIN tb_nota_fiscal_empresa ne "
												+ "				ON (ne.id_nota_fiscal_empresa = nf.id_nota_fiscal_empresa) "
			+ "	JOIN tb_perfil pf_tomador "
					+ "					ON (pf_tomador.id_perfil = nf.id_perfil_tomador) "
			+ "	LEFT JOIN tb_cidade cid_tomador "
												+ "			ON (cid_tomador.id_cidade = pf_tomador.id_cidade) "
			+ "	LEFT JOIN tb_estado est_tomador "
												+ "			ON (est_tomador.id_estado = cid_tomador.id_estado) "
			+ "	LEFT JOIN tb_pais pais_tomador "
												+ "				ON (pais_tomador.id_pais = "
												+ "	est_tomador.id_pais) "
			+ "	JOIN tb_cidade cid_prestador "
												+ "				ON (cid_prestador.id_cidade = ne.id_cidade_prestacao) "
			+ "	JOIN tb_estado est_prestador "
												+ "				ON (est_prestador.id_estado = cid_prestador.id_estado) "
			+ "	JOIN tb_nota_fiscal_servico nf_ser "
															+ "			ON (nf_ser.id_nota_fiscal_servico = nf.id_nota_fiscal_servico) "
			+ " LEFT JOIN tb_nota_fiscal_guia_retencao nfgr ON (nfgr.id_nota_fiscal_guia_retencao = nf.id_nota_fiscal_guia_retencao) "
			+ "	LEFT JOIN tb_nota_fiscal_lote nfl "
            													+ "			ON (nfl.id_nota_fiscal_lote = nf.id_nota_fiscal_lote) "
			+ "	JOIN tb_nota_fiscal_servico_gateway conf_nf ON (conf_nf.id_nota_fiscal_servico_gateway = ne.id_nota_fiscal_servico_gateway) "
			+ "	",
   where = " 1=1 ")
public class PesquisaNotaFiscal extends Base {

	// Key of the row in tb_nota_fiscal. Its getter is the only one marked isPrimaryKey, and it is
	// the only field the one-argument constructor fills.
	private Integer idNotaFiscal;
	private Integer idNotaFiscalEmpresa;
	private Integer idUsuarioEmissao;
	private Integer idUsuarioCancelamento;
	// Processing state columns read straight from nf. Of these, only nfseStatus declares a
	// matchMode on its @Field.
	private String nfseStatus;
	private String statusProcessamento;
	private Integer processando;
	private String situacao;
	
	// Stored as received. getDiscriminacaoServico strips "; ; ;" runs from this field in place, so
	// after the first read the original text is gone.
	private String discriminacaoServico;
	
	// Nota, batch and RPS identifiers, all held as strings. Note that idLote maps column id_lote,
	// while the integer idNotaFiscalLote is the one the nfl join uses.
	private String numero;
	private String lote;
	private String idLote;
	private String idRps;
	private String numeroRps;
	private String numeroProtocolo;
	private String retorno;
	// Maps column nfse_handle, and idIntegracao maps nfse_idintegracao, so their column names do
	// not match their field names.
	private String handle;
	private String idIntegracao;
	private String motivoCancelamento;
	// Integer flag from column iss_retido. It is independent of valorIssRetido, which is computed
	// by a guia-or-nota expression.
	private Integer issRetido;
	
	// java.sql.Date, so it holds only a day. The emission, authorisation and cancellation values
	// are Timestamps and carry a time of day as well.
	private Date dataCompetencia;
	private Timestamp dataEmissao;
	private Timestamp dataAutorizacao;
	private Timestamp dataCancelamento;

	
	// Of these Doubles, aliquotaIss, valorServicos, valorDeducoes, valorBaseCalculo, valorIss and
	// valorIssRetido come from IF expressions over nfgr and nf. The others come from nf columns
	// only.
	private Double aliquotaIss;
	private Double aliquota;
	private Double baseCalculoFatorDeducao;
	private Double baseCalculoPercentualReducao;
	private Double valorServicos;
	private Double valorDeducoes;
	private Double valorBaseCalculo;
	private Double valorDescontoIncondicionado;
	private Double valorDescontoCondicionado;
	private Double valorIss;
	private Double valorIssRetido;
	private Double valorEncagosRecebidosTransacao;
	private Double valorDescontosConcedidosTransacao;
	private Double valorCalculadoTributoMunicipalAproximado;
	private Double valorCalculadoTributoFederalAproximado;
	
	// Feeds the LEFT JOIN on nfgr. When this is null no guia row matches,
	// nfgr.id_nota_fiscal_guia_retencao is NULL, and every guia-or-nota expression falls back to
	// the nf column.
	private Integer idNotaFiscalGuiaRetencao;
	// Names taken from the perfil reached through usuario and then funcionario. The emission chain
	// is inner-joined; the cancellation chain is left-joined and gives null for a nota with no
	// cancelling user.
	private String _usuarioEmissao;
	private String _usuarioCancelamento;
	
	//Campos do Tomador
	private Integer idPerfilTomador;
	// The underscore-prefixed tomador fields come from pf_tomador and from its left-joined city,
	// state and country, not from nf.
	private String _nomeTomador;
	private String _nomeImpressaoTomador;
	private String _cpfTomador;
	private String _cnpjTomador;
	private String _tipoPessoaTomador;
	private String _rgTomador;
	private String _emailTomador;
	
	private String _logradouroTomador;
	private String _complementoTomador;
	private String _numeroEnderecoTomador;
	private String _bairroTomador;
	// Read from cid_tomador. They are null when the tomador perfil has no id_cidade or that id
	// matches no city.
	private String _codigoIBGECidadeTomador;
	private Integer _idCidadeTomador;
	private String _cidadeTomador;
	// Read from est_tomador. That table is joined only through cid_tomador, so a tomador without a
	// city also has no UF.
	private Integer _idUfTomador;
	private String _siglaUfTomador;
	private String _cepTomador;
	private String _telefoneTomador;	
	private String _celularTomador;
	private String _inscricaoMunicipalTomador;
	// Read from pais_tomador, the last link in the city, state and country chain; a missing link
	// anywhere before it leaves this null.
	private String _codigoIbgePaisTomador;
	
	//Campos do Servico
	private Integer idNotaFiscalServico;
	// Read from nf_ser. The join is inner, so every returned row has a matching serviço row,
	// though its individual columns can still be null.
	private String _descricaoServico;
	private String _codigoItemListaServico;
	private String _codigoCnaeServico;
	private String _codigoTributacaoMunicipioServico;
	private Integer _tipoTributacaoServico;
	private Integer _naturezaTributacaoServico;
	
	//Campos da Empresa
	private String _descricaoEmpresa;
	
	// Read from conf_nf. That table is reached through the empresa
	// (ne.id_nota_fiscal_servico_gateway), not directly from nf.
	private String _descricaoGateway;
    private GatewayNotaFiscal _gateway;
	
	//Campos do Lote
	private Integer idNotaFiscalLote;
	// Null when the nota has no lote, because nfl is left-joined on nf.id_nota_fiscal_lote.
	private String _loteStatus;
	private Integer _idNotaFiscalServicoGateway;
	
	private String serie;
	
	// Leaves every field null, since all fields are reference types.
	public PesquisaNotaFiscal() {}

	// Sets only the key; every other field stays null.
	public PesquisaNotaFiscal(Integer idNotaFiscal) {
		this.idNotaFiscal = idNotaFiscal;
	}

	@Field(value="id_nota_fiscal", isPrimaryKey=true)
	public Integer getIdNotaFiscal() {
		return idNotaFiscal;
	}
	public void setIdNotaFiscal(Integer idNotaFiscal) {
		this.idNotaFiscal = idNotaFiscal;
	}

	@Field("id_nota_fiscal_empresa")
	public Integer getIdNotaFiscalEmpresa() {
		return idNotaFiscalEmpresa;
	}
	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa) {
		this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;
	}

	@Field("id_usuario_emissao")
	public Integer getIdUsuarioEmissao() {
		return idUsuarioEmissao;
	}
	public void setIdUsuarioEmissao(Integer idUsuarioEmissao) {
		this.idUsuarioEmissao = idUsuarioEmissao;
	}

	@Field("id_nota_fiscal_servico")
	public Integer getIdNotaFiscalServico() {
		return idNotaFiscalServico;
	}
	public void setIdNotaFiscalServico(Integer idNotaFiscalServico) {
		this.idNotaFiscalServico = idNotaFiscalServico;
	}
	
	// The only @Field in the class that declares a matchMode; the others give just a column name.
	@Field(value="nfse_status", matchMode=MatchMode.EXACT_V2)
	public String getNfseStatus() {
		return nfseStatus;
	}
	public void setNfseStatus(String nfseStatus) {
		this.nfseStatus = nfseStatus;
	}
	
	@Field("data_emissao")
	public Timestamp getDataEmissao() {
		return dataEmissao;
	}
	public void setDataEmissao(Timestamp dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	@Field("data_autorizacao")
	public Timestamp getDataAutorizacao() {
		return dataAutorizacao;
	}
	public void setDataAutorizacao(Timestamp dataAutorizacao) {
		this.dataAutorizacao = dataAutorizacao;
	}

	@Field("data_cancelamento")
	public Timestamp getDataCancelamento() {
		return dataCancelamento;
	}
	public void setDataCancelamento(Timestamp dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}
	
	@Field("motivo_cancelamento")
	public String getMotivoCancelamento() {
		return motivoCancelamento;
	}
	public void setMotivoCancelamento(String motivoCancelamento) {
		this.motivoCancelamento = motivoCancelamento;
	}
	
	@Field("numero")
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}

	@Field("lote")
	public String getLote() {
		return lote;
	}
	public void setLote(String lote) {
		this.lote = lote;
	}

	@Field("retorno")
	public String getRetorno() {
		return retorno;
	}
	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}

	// Expression-backed and also annotated with @Field("aliquota_iss"), unlike the other IF
	// getters. Example: with a guia joined whose aliquota_iss is 5, and nf.aliquota_iss of 2, the
	// result is 5. Without a guia it is 2.
	@Lookup (column = " IF (  "
					+ "	nfgr.id_nota_fiscal_guia_retencao IS NOT NULL,  "
					+ "	nfgr.aliquota_iss,  "
					+ "	nf.aliquota_iss  "
					+ ") ",
				alias = "aliquota_iss")
	@Field("aliquota_iss")
	public Double getAliquotaIss() {
		return aliquotaIss;
	}
	public void setAliquotaIss(Double aliquotaIss) {
		this.aliquotaIss = aliquotaIss;
	}

	@Field("id_perfil_tomador")
	public Integer getIdPerfilTomador() {
		return idPerfilTomador;
	}
	public void setIdPerfilTomador(Integer idPerfilTomador) {
		this.idPerfilTomador = idPerfilTomador;
	}

	// With a guia, the total comes from nfgr.valor_total rather than a valor_servicos column.
	// Example: guia valor_total 1200 and nf.valor_servicos 1000 gives 1200; no guia gives 1000.
	// Its alias is camel-case, unlike the snake-case aliases of the sibling expressions.
	@Lookup (column = " IF (  "
					+ "	nfgr.id_nota_fiscal_guia_retencao IS NOT NULL,  "
					+ "	nfgr.valor_total,  "
					+ "	nf.valor_servicos  "
					+ ") ",
				alias = "valorServicos")
	public Double getValorServicos() {
		return valorServicos;
	}
	public void setValorServicos(Double valorServicos) {
		this.valorServicos = valorServicos;
	}

	// Same guia-or-nota choice as the other IF expressions, here reading valor_deducoes on both
	// sides.
	@Lookup (column = " IF (  "
		 			+ "	nfgr.id_nota_fiscal_guia_retencao IS NOT NULL,  "
		 			+ "	nfgr.valor_deducoes,  "
		 			+ "	nf.valor_deducoes  "
		 			+ ") ",
		 		alias = "valor_deducoes")
	public Double getValorDeducoes() {
		return valorDeducoes;
	}
	public void setValorDeducoes(Double valorDeducoes) {
		this.valorDeducoes = valorDeducoes;
	}

	// With a guia, this also reads nfgr.valor_total, so for such rows it equals valorServicos.
	// Without a guia it reads nf.valor_base_calculo.
	@Lookup (column = " IF (  "
 		 			+ "	nfgr.id_nota_fiscal_guia_retencao IS NOT NULL,  "
 		 			+ "	nfgr.valor_total,  "
 		 			+ "	nf.valor_base_calculo  "
 		 			+ ") ",
 		 		alias = "valor_base_calculo")
	public Double getValorBaseCalculo() {
		return valorBaseCalculo;
	}
	public void setValorBaseCalculo(Double valorBaseCalculo) {
		this.valorBaseCalculo = valorBaseCalculo;
	}

	@Field("valor_desconto_incondicionado")
	public Double getValorDescontoIncondicionado() {
		return valorDescontoIncondicionado;
	}
	public void setValorDescontoIncondicionado(
			Double valorDescontoIncondicionado) {
		this.valorDescontoIncondicionado = valorDescontoIncondicionado;
	}
	
	// Name from pf_emi, the perfil of the issuing funcionário. Its chain is inner-joined, so a
	// nota whose issuing user lacks a funcionario or perfil is not returned at all.
	@Lookup (columnAlias = "pf_emi",
			 column = "nome",
			 alias = "_usuarioEmissao")
	public String get_usuarioEmissao() {
		return _usuarioEmissao;
	}
	public void set_usuarioEmissao(String _usuarioEmissao) {
		this._usuarioEmissao = _usuarioEmissao;
	}
	
	// Name from pf_can. It is null for a nota that was never cancelled, because the cancellation
	// chain is left-joined.
	@Lookup (columnAlias = "pf_can",
			 column = "nome",
			 alias = "_usuarioCancelamento")
	public String get_usuarioCancelamento() {
		return _usuarioCancelamento;
	}
	public void set_usuarioCancelamento(String _usuarioCancelamento) {
		this._usuarioCancelamento = _usuarioCancelamento;
	}
	
	//Campos do Tomador
	@Lookup (columnAlias = "pf_tomador",
			 column = "nome",
			 alias = "_nomeTomador")
	public String get_nomeTomador() {
		return _nomeTomador;
	}
	public void set_nomeTomador(String _nomeTomador) {
		this._nomeTomador = _nomeTomador;
	}
	
	// Both cpf and cnpj are read for every tomador; this bean does not choose between them by
	// _tipoPessoaTomador.
	@Lookup (columnAlias = "pf_tomador",
			 column = "cpf",
			 alias = "_cpfTomador")
	public String get_cpfTomador() {
		return _cpfTomador;
	}
	public void set_cpfTomador(String _cpfTomador) {
		this._cpfTomador = _cpfTomador;
	}
	
	@Lookup (columnAlias = "pf_tomador",
			 column = "cnpj",
			 alias = "_cnpjTomador")
	public String get_cnpjTomador() {
		return _cnpjTomador;
	}
	public void set_cnpjTomador(String _cnpjTomador) {
		this._cnpjTomador = _cnpjTomador;
	}
	
	// Raw tipo_pessoa text from pf_tomador, passed through unchanged.
	@Lookup (columnAlias = "pf_tomador",
			 column = "tipo_pessoa",
			 alias = "_tipoPessoaTomador")
	public String get_tipoPessoaTomador() {
		return _tipoPessoaTomador;
	}
	public void set_tipoPessoaTomador(String _tipoPessoaTomador) {
		this._tipoPessoaTomador = _tipoPessoaTomador;
	}
	
	@Lookup (columnAlias = "pf_tomador",
			 column = "rg",
			 alias = "_rgTomador")
	public String get_rgTomador() {
		return _rgTomador;
	}
	public void set_rgTomador(String _rgTomador) {
		this._rgTomador = _rgTomador;
	}
	
	@Lookup (columnAlias = "pf_tomador", column = "email", alias = "_emailTomador")
	public String get_emailTomador() {
		return _emailTomador;
	}
	public void set_emailTomador(String _emailTomador) {
		this._emailTomador = _emailTomador;
	}
	
	// The street number comes from pf_tomador.numero. It is separate from the nota's own numero
	// field, which maps nf.numero.
	@Lookup (columnAlias = "pf_tomador", column = "numero", alias = "_numeroEnderecoTomador")
	public String get_numeroEnderecoTomador() {
		return _numeroEnderecoTomador;
	}
	public void set_numeroEnderecoTomador(String _numeroEnderecoTomador) {
		this._numeroEnderecoTomador = _numeroEnderecoTomador;
	}
	
	// The matching setter is declared further down, after the logradouro and complemento
	// accessors.
	@Lookup (columnAlias = "pf_tomador", column = "bairro", alias = "_bairroTomador")	
	public String get_bairroTomador() {
		return _bairroTomador;
	}
	
	@Lookup (columnAlias = "pf_tomador", column = "logradouro", alias = "_logradouroTomador")
	public String get_logradouroTomador() {
		return _logradouroTomador;
	}
	public void set_logradouroTomador(String _logradouroTomador) {
		this._logradouroTomador = _logradouroTomador;
	}
	
	@Lookup (columnAlias = "pf_tomador", column = "complemento", alias = "_complementoTomador")
	public String get_complementoTomador() {
		return _complementoTomador;
	}
	public void set_complementoTomador(String _complementoTomador) {
		this._complementoTomador = _complementoTomador;
	}
	
	public void set_bairroTomador(String _bairroTomador) {
		this._bairroTomador = _bairroTomador;
	}
	
	// IBGE code of the tomador's city, from cid_tomador rather than from the perfil.
	@Lookup (columnAlias = "cid_tomador", column = "codigo_ibge", alias = "_codigoIBGECidadeTomador")	
	public String get_codigoIBGECidadeTomador() {
		return _codigoIBGECidadeTomador;
	}
	public void set_codigoIBGECidadeTomador(String _codigoIBGECidadeTomador) {
		this._codigoIBGECidadeTomador = _codigoIBGECidadeTomador;
	}
	
	@Lookup (columnAlias = "cid_tomador", column = "id_cidade", alias = "_idCidadeTomador")
	public Integer get_idCidadeTomador() {
		return _idCidadeTomador;
	}
	public void set_idCidadeTomador(Integer _idCidadeTomador) {
		this._idCidadeTomador = _idCidadeTomador;
	}
	
	@Lookup (columnAlias = "cid_tomador", column = "descricao", alias = "_cidadeTomador")	
	public String get_cidadeTomador() {
		return _cidadeTomador;
	}
	public void set_cidadeTomador(String _cidadeTomador) {
		this._cidadeTomador = _cidadeTomador;
	}
	
	// The CEP and phone columns sit on pf_tomador itself, so they are present even when the city
	// join finds nothing.
	@Lookup (columnAlias = "pf_tomador", column = "cep", alias = "_cepTomador")
	public String get_cepTomador() {
		return _cepTomador;
	}
	public void set_cepTomador(String _cepTomador) {
		this._cepTomador = _cepTomador;
	}
	
	// Maps column fone.
	@Lookup (columnAlias = "pf_tomador", column = "fone", alias = "_telefoneTomador")
	public String get_telefoneTomador() {
		return _telefoneTomador;
	}
	public void set_telefoneTomador(String _telefoneTomador) {
		this._telefoneTomador = _telefoneTomador;
	}
	
	@Lookup (columnAlias = "pf_tomador", column = "celular", alias = "_celularTomador")	
	public String get_celularTomador() {
		return _celularTomador;
	}
	public void set_celularTomador(String _celularTomador) {
		this._celularTomador = _celularTomador;
	}
	
	//Campos do Servico
	@Lookup (columnAlias = "nf_ser", column = "descricao", alias = "_descricaoServico")
	public String get_descricaoServico() {
		return _descricaoServico;
	}	
	public void set_descricaoServico(String _descricaoServico) {
		this._descricaoServico = _descricaoServico;
	}
	
	// Service classification codes read as stored on nf_ser.
	@Lookup (columnAlias = "nf_ser", column = "codigo_item_lista_servico", alias = "_codigoItemListaServico")
	public String get_codigoItemListaServico() {
		return _codigoItemListaServico;
	}
	public void set_codigoItemListaServico(String _codigoItemListaServico) {
		this._codigoItemListaServico = _codigoItemListaServico;
	}
	
	@Lookup (columnAlias = "nf_ser", column = "codigo_cnae", alias = "_codigoCnaeServico")
	public String get_codigoCnaeServico() {
		return _codigoCnaeServico;
	}
	public void set_codigoCnaeServico(String _codigoCnaeServico) {
		this._codigoCnaeServico = _codigoCnaeServico;
	}
	
	@Lookup (columnAlias = "nf_ser", column = "codigo_tributacao_municipio", alias = "_codigoTributacaoMunicipioServico")
	public String get_codigoTributacaoMunicipioServico() {
		return _codigoTributacaoMunicipioServico;
	}
	public void set_codigoTributacaoMunicipioServico(
			String _codigoTributacaoMunicipioServico) {
		this._codigoTributacaoMunicipioServico = _codigoTributacaoMunicipioServico;
	}
	
	// Both tributação values are Integer codes taken from nf_ser as stored.
	@Lookup (columnAlias = "nf_ser", column = "tipo_tributacao", alias = "_tipoTributacaoServico")
	public Integer get_tipoTributacaoServico() {
		return _tipoTributacaoServico;
	}
	public void set_tipoTributacaoServico(Integer _tipoTributacaoServico) {
		this._tipoTributacaoServico = _tipoTributacaoServico;
	}
	
	@Lookup (columnAlias = "nf_ser", column = "natureza_tributacao", alias = "_naturezaTributacaoServico")
	public Integer get_naturezaTributacaoServico() {
		return _naturezaTributacaoServico;
	}
	public void set_naturezaTributacaoServico(Integer _naturezaTributacaoServico) {
		this._naturezaTributacaoServico = _naturezaTributacaoServico;
	}
	
	// Read from ne, the inner-joined empresa row, so a row is returned only when it exists.
	@Lookup (columnAlias = "ne", column = "descricao", alias = "_descricaoEmpresa")
	public String get_descricaoEmpresa() {
		return _descricaoEmpresa;
	}
	public void set_descricaoEmpresa(String _descricaoEmpresa) {
		this._descricaoEmpresa = _descricaoEmpresa;
	}
	
	@Lookup (columnAlias = "conf_nf", column = "descricao", alias = "_descricaoGateway")
	public String get_descricaoGateway() {
		return _descricaoGateway;
	}
	public void set_descricaoGateway(String _descricaoGateway) {
		this._descricaoGateway = _descricaoGateway;
	}
	
	// The conf_nf.gateway column is read into a GatewayNotaFiscal value.
	@Lookup (columnAlias = "conf_nf", column = "gateway", alias = "_gateway")
	public GatewayNotaFiscal get_gateway() {
		return _gateway;
	}
	public void set_gateway(GatewayNotaFiscal _gateway) {
		this._gateway = _gateway;
	}	

	// Maps column iss_retido directly, with no guia fallback.
	@Field("iss_retido") 
	public Integer getIssRetido() {
		return issRetido;
	}
	public void setIssRetido(Integer issRetido) {
		this.issRetido = issRetido;
	}

	// Example: guia valor_iss of 30 and nf.valor_iss of 25 gives 30; with no guia joined it gives
	// 25.
	@Lookup (column = " IF (  "
				+ "	nfgr.id_nota_fiscal_guia_retencao IS NOT NULL,  "
				+ "	nfgr.valor_iss,  "
				+ "	nf.valor_iss  "
				+ ") ",
					 alias = "valor_iss")
	public Double getValorIss() {
		return valorIss;
	}
	public void setValorIss(Double valorIss) {
		this.valorIss = valorIss;
	}

	// With a guia, this reads nfgr.valor_iss, the same source as valorIss. Example: with a guia,
	// valor_iss 30 makes both getters return 30. Without a guia, nf.valor_iss 30 and
	// nf.valor_iss_retido 0 give 30 and 0.
	@Lookup(
		column = " IF (  " +
				 	 "	nfgr.id_nota_fiscal_guia_retencao IS NOT NULL,  " +
				 	 "	nfgr.valor_iss,  " +
				 	 "	nf.valor_iss_retido  " +
				 	 ") ",
		alias = "valor_iss_retido")
	public Double getValorIssRetido() {
		return valorIssRetido;
	}
	public void setValorIssRetido(Double valorIssRetido) {
		this.valorIssRetido = valorIssRetido;
	}
	
	// Maps column base_calculo_fator_deducao, read from nf only.
	@Field("base_calculo_fator_deducao")
	public Double getBaseCalculoFatorDeducao() {
		return baseCalculoFatorDeducao;
	}

	public void setBaseCalculoFatorDeducao(Double baseCalculoFatorReducao) {
		this.baseCalculoFatorDeducao = baseCalculoFatorReducao;
	}

	@Field("base_calculo_percentual_reducao")
	public Double getBaseCalculoPercentualReducao() {
		return baseCalculoPercentualReducao;
	}

	public void setBaseCalculoPercentualReducao(Double baseCalculoPercentualReducao) {
		this.baseCalculoPercentualReducao = baseCalculoPercentualReducao;
	}
	
	@Field("valor_desconto_condicionado")
	public Double getValorDescontoCondicionado() {
		return valorDescontoCondicionado;
	}

	public void setValorDescontoCondicionado(Double valorDescontoCondicionado) {
		this.valorDescontoCondicionado = valorDescontoCondicionado;
	}
	
	@Field("discriminacao_servico")
	public String getDiscriminacaoServico() {
		
		// replaceAll takes a regex, but this pattern has no metacharacters, so it removes literal
		// "; ; ;" runs scanning left to right. Example: "A; ; ;B" becomes "AB", and "; ; ; ;"
		// becomes " ;". A null value is returned as null. The stripped text is written back into
		// the field.
		if (this.discriminacaoServico != null)
			this.discriminacaoServico = this.discriminacaoServico.replaceAll("; ; ;", "");
		
		return this.discriminacaoServico;
	}

	public void setDiscriminacaoServico(String discriminacaoServico) {
		this.discriminacaoServico = discriminacaoServico;
	}
	
	// Column names carry an nfse_ prefix that the field names drop.
	@Field("nfse_handle")
	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}
	@Field("nfse_idintegracao")
	public String getIdIntegracao() {
		return idIntegracao;
	}

	public void setIdIntegracao(String idIntegracao) {
		this.idIntegracao = idIntegracao;
	}
	
	@Field("situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	
	// String column id_lote, separate from both lote and the integer idNotaFiscalLote.
	@Field("id_lote")
	public String getIdLote() {
		return idLote;
	}

	public void setIdLote(String idLote) {
		this.idLote = idLote;
	}
	
	@Field("id_rps")
	public String getIdRps() {
		return idRps;
	}

	public void setIdRps(String idRps) {
		this.idRps = idRps;
	}
	
	@Field("numero_rps")
	public String getNumeroRps() {
		return numeroRps;
	}

	public void setNumeroRps(String numeroRps) {
		this.numeroRps = numeroRps;
	}

	// Day-only value, mapped as java.sql.Date.
	@Field("data_competencia")
	public Date getDataCompetencia() {
		return dataCompetencia;
	}
	public void setDataCompetencia(Date dataCompetencia) {
		this.dataCompetencia = dataCompetencia;
	}
	
	// Maps column valor_encargos_recebidos_transacao.
	@Field("valor_encargos_recebidos_transacao")
	public Double getValorEncagosRecebidosTransacao() {
		return valorEncagosRecebidosTransacao;
	}
	public void setValorEncagosRecebidosTransacao(
			Double valorEncagosRecebidosTransacao) {
		this.valorEncagosRecebidosTransacao = valorEncagosRecebidosTransacao;
	}
	
	@Field("valor_descontos_concedidos_transacao")
	public Double getValorDescontosConcedidosTransacao() {
		return valorDescontosConcedidosTransacao;
	}
	public void setValorDescontosConcedidosTransacao(
			Double valorDescontosConcedidosTransacao) {
		this.valorDescontosConcedidosTransacao = valorDescontosConcedidosTransacao;
	}
	
	// Column names end at municipal and federal, without the Aproximado suffix of the field names.
	@Field("valor_calculado_tributo_municipal")
	public Double getValorCalculadoTributoMunicipalAproximado() {
		return valorCalculadoTributoMunicipalAproximado;
	}
	public void setValorCalculadoTributoMunicipalAproximado(
			Double valorCalculadoTributoMunicipalAproximado) {
		this.valorCalculadoTributoMunicipalAproximado = valorCalculadoTributoMunicipalAproximado;
	}
	
	@Field("valor_calculado_tributo_federal")
	public Double getValorCalculadoTributoFederalAproximado() {
		return valorCalculadoTributoFederalAproximado;
	}
	public void setValorCalculadoTributoFederalAproximado(
			Double valorCalculadoTributoFederalAproximado) {
		this.valorCalculadoTributoFederalAproximado = valorCalculadoTributoFederalAproximado;
	}

	// Read from pf_tomador.nome_impressao, a separate column from the nome read into _nomeTomador.
	@Lookup (columnAlias = "pf_tomador",
			 column = "nome_impressao",
			 alias = "_nomeImpressaoTomador")
	public String get_nomeImpressaoTomador() {
		return _nomeImpressaoTomador;
	}

	public void set_nomeImpressaoTomador(String _nomeImpressaoTomador) {
		this._nomeImpressaoTomador = _nomeImpressaoTomador;
	}
	
	// Feeds the LEFT JOIN on us_can. When it is null, _usuarioCancelamento is null too.
	@Field("id_usuario_cancelamento")
	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}
	
	@Field ("numero_protocolo")
	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}

	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}
	
	@Field ("status_processamento")
	public String getStatusProcessamento() {
		return statusProcessamento;
	}

	public void setStatusProcessamento(String statusProcessamento) {
		this.statusProcessamento = statusProcessamento;
	}
	
	// Integer column processando, kept apart from the string statusProcessamento.
	@Field ("processando")
	public Integer getProcessando() {
		return processando;
	}

	public void setProcessando(Integer processando) {
		this.processando = processando;
	}
	
	// id_estado of the tomador's state, reached through cid_tomador.
	@Lookup (columnAlias = "est_tomador", column = "id_estado", alias = "_idUfTomador")	
	public Integer get_idUfTomador() {
		return _idUfTomador;
	}

	public void set_idUfTomador(Integer _idUfTomador) {
		this._idUfTomador = _idUfTomador;
	}
	
	@Lookup (columnAlias = "est_tomador", column = "sigla", alias = "_siglaUfTomador")	
	public String get_siglaUfTomador() {
		return _siglaUfTomador;
	}

	public void set_siglaUfTomador(String _siglaUfTomador) {
		this._siglaUfTomador = _siglaUfTomador;
	}
	
	// Plain nf column with no guia fallback, unlike aliquotaIss.
	@Field("aliquota")
	public Double getAliquota() {
		return aliquota;
	}

	public void setAliquota(Double aliquota) {
		this.aliquota = aliquota;
	}

	// Municipal registration read from pf_tomador.
	@Lookup (columnAlias = "pf_tomador",
			column = "inscricao_municipal",
			alias = "_inscricaoMunicipalTomador")	
	public String get_inscricaoMunicipalTomador() {
		return _inscricaoMunicipalTomador;
	}
	public void set_inscricaoMunicipalTomador(String _inscricaoMunicipalTomador) {
		this._inscricaoMunicipalTomador = _inscricaoMunicipalTomador;
	}
	// Same value the LEFT JOIN on nfgr matches; it decides which side every IF expression reads.
	@Field(value="id_nota_fiscal_guia_retencao")
	public Integer getIdNotaFiscalGuiaRetencao() {
		return idNotaFiscalGuiaRetencao;
	}
	public void setIdNotaFiscalGuiaRetencao(Integer idNotaFiscalGuiaRetencao) {
		this.idNotaFiscalGuiaRetencao = idNotaFiscalGuiaRetencao;
	}
	

	// Feeds the LEFT JOIN on nfl, which fills _loteStatus.
	@Field("id_nota_fiscal_lote")
	public Integer getIdNotaFiscalLote() {
		return idNotaFiscalLote;
	}

	public void setIdNotaFiscalLote(Integer idNotaFiscalLote) {
		this.idNotaFiscalLote = idNotaFiscalLote;
	}
	
	// Status of the joined lote, or null when the nota has none.
	@Lookup (columnAlias = "nfl", column = "status", alias = "_loteStatus")
	public String get_loteStatus() {
		return _loteStatus;
	}

	public void set_loteStatus(String _loteStatus) {
		this._loteStatus = _loteStatus;
	}
	
	// Because of the join condition, this equals the empresa's ne.id_nota_fiscal_servico_gateway.
	@Lookup (
			columnAlias = "conf_nf",
			column = "id_nota_fiscal_servico_gateway",
			alias="_idNotaFiscalServicoGateway")
	public Integer get_idNotaFiscalServicoGateway() {
		return _idNotaFiscalServicoGateway;
	}

	public void set_idNotaFiscalServicoGateway(Integer _idNotaFiscalServicoGateway) {
		this._idNotaFiscalServicoGateway = _idNotaFiscalServicoGateway;
	}	
	
	// Maps column serie on nf.
	@Field("serie")
	public String getSerie() {
		return serie;
	}
	
	public void setSerie(String serie) {
		this.serie = serie;
	}	
	
	// Read from pais_tomador.codigo_pais_ibge_bacen, at the end of the city, state and country
	// chain.
	@Lookup (columnAlias = "pais_tomador", column = "codigo_pais_ibge_bacen", alias = "_codigoIbgePaisTomador")	
	public String get_codigoIbgePaisTomador() {
		return _codigoIbgePaisTomador;
	}

	public void set_codigoIbgePaisTomador(String _codigoIbgePaisTomador) {
		this._codigoIbgePaisTomador = _codigoIbgePaisTomador;
	}
	
}
