/*
 * Maps one service record for invoices (table tb_nota_fiscal_servico) onto a bean whose annotated
 * getters name the column behind each property. The default query joins each row to
 * tb_nota_fiscal_empresa under the alias ne, and the single lookup property takes its value from
 * that joined row rather than from this table. A delete rule refuses removal while any
 * tb_nota_fiscal row still points at this record's key. Three static helpers turn the stored tax
 * and operation codes into display labels, falling back to "---" for absent or unrecognised codes.
 */
package financeiro.persistencia.tables.nsfe;

import base.util.validate.Validate;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * The table annotation names the generator for new keys and lists id_org under excludeFields. The
 * default query's where clause 1=1 matches every row. The delete check binds :pk to this record's
 * key before counting referencing invoices.
 */
@Table(value = "tb_nota_fiscal_servico", generator = "gen_tb_nota_fiscal_servico", excludeFields = { "id_org" })
@QueryDefault( 
		alias = "nf_ser", 
		from = " tb_nota_fiscal_servico nf_ser "
				+"\tJOIN tb_nota_fiscal_empresa ne ON (ne.id_nota_fiscal_empresa = nf_ser.id_nota_fiscal_empresa) ",
		where = " 1=1 ")
@ValidateDelete(itens={
	@ValidateItem(
			query=" tb_nota_fiscal where id_nota_fiscal_servico = :pk ", 
			message="Não é possível excluir este Serviço por conter Nota Fiscal vinculada"),
})
public class NotaFiscalServico extends Base
{
	// Primary key, exposed by the only getter marked isPrimaryKey; every field after it except the
	// last is mapped through a plain @Field getter.
	private Integer idNotaFiscalServico;
	private String descricao;
	private String formatoDiscriminacaoServico;
	private String codigoItemListaServico;
	private String codigoSubItemListaServico;
	private String codigoCnae;
	private String codigoTributacaoMunicipio;
	// Holds the codes 1 to 7 that getDescricaoTipoTributacao labels; any other value is shown as
	// "---".
	private Integer tipoTributacao;
	private Integer issRetido;
	private Integer exigibilidadeIss;
	// Holds the codes 1 to 5 that getDescricaoNaturezaTributacao labels.
	private Integer naturezaTributacao;
	private String status;
	private Double aliquotaIss;
	private Double aliquotaTributos;
	// Holds a letter code (A, B, C, D or J) or the literal NAO_INFORMADO, as read by
	// getDescricaoOperacao.
	private String operacao;
	private String conteudoTx2Adicional;
	private Integer incluirItemListaServicoAdicional;
	private Integer idNotaFiscalEmpresa;
	private Double aliquota;
	private Double aliquotaInss;
	private Double aliquotaPis;
	private Double aliquotaCofins;
	private Double aliquotaCsll;
	private Double aliquotaIrrf;
	private Integer idPlanoContaIss;
	private Integer idPlanoContaInss;
	private Integer idPlanoContaPis;
	private Integer idPlanoContaCofins;
	private Integer idPlanoContaCsll;
	private Integer idPlanoContaIrrf;
	private Double valorTributoMunicipalAproximado;
	private Double valorTributoFederalAproximado;
	// Not a column of tb_nota_fiscal_servico; it is filled from the joined company row, so its
	// value comes only through queries that keep the ne join.
	private Integer _idNotaFiscalServicoGateway;
	
	// Checks for null or empty first, so both give "---". Matching is exact and case-sensitive:
	// "B" gives "B - Com Dedução/Materiais", while "b" or "B " falls through to "---". Each label
	// begins with the code itself.
	public static String getDescricaoOperacao(String nat){
		if (Validate.isNullOrEmpty(nat))
			return "---";
	    if ("A".equals(nat))
	      return "A - Sem Dedução";
	    if ("B".equals(nat))
	      return "B - Com Dedução/Materiais";
	    if ("C".equals(nat))
	      return "C - Imune/Isenta de ISSQN";
	    if ("D".equals(nat))
	      return "D - Devolução/Simples Remessa";
	    if ("J".equals(nat))
	      return "J - Intermediação";
	    if ("NAO_INFORMADO".equals(nat))
	      return "NAO_INFORMADO - Não informado";
	    return "---";
	  }
	
	// Null and negative values are rejected before any comparison, so the unboxing in the later
	// checks never meets null. Zero and anything above 7 reach the final "---"; for example, 6
	// gives "Tributável dentro do município" and 8 gives "---".
	public static String getDescricaoTipoTributacao(Integer nat){
	    if (nat == null || nat < 0)
	      return "---"; 
	    if (nat == 1)
	      return "Isenta de ISS";
	    if (nat == 2)
	      return "Imune";
	    if (nat == 3)
	      return "Não incidência no município";
	    if (nat == 4)
	      return "Não tributável";
	    if (nat == 5)
	      return "Retida";
	    if (nat == 6)
	      return "Tributável dentro do município";
	    if (nat == 7)
	      return "Tributável fora do município";
	    return "---";
	  }
	
	// Uses the same pattern as the tipo helper but covers only 1 to 5: 3 gives "Depósito em
	// Juízo", while 0 or 6 gives "---". The codes are unrelated to those of tipoTributacao, so one
	// number can mean different things in each.
	public static String getDescricaoNaturezaTributacao(Integer nat){
	    if (nat == null || nat < 0)
	      return "---"; 
	    if (nat == 1)
	      return "Simples Nacional";
	    if (nat == 2)
	      return "Fixo";
	    if (nat == 3)
	      return "Depósito em Juízo";
	    if (nat == 4)
	      return "Exigibilidade suspensa por decisão judicial";
	    if (nat == 5)
	      return "Exigibilidade suspensa por procedimento administrativo";
	    return "---";
	  }
	
	// The column is given by the annotation value, not derived from the getter name; the same
	// holds for every mapped getter below.
	@Field(value="id_nota_fiscal_servico",isPrimaryKey=true)
	public Integer getIdNotaFiscalServico(){return this.idNotaFiscalServico;}
	public void setIdNotaFiscalServico(Integer idNotaFiscalServico){this.idNotaFiscalServico = idNotaFiscalServico;}
	
	@Field(value="descricao")
	public String getDescricao(){return this.descricao;}
	public void setDescricao(String descricao){this.descricao = descricao;}
	
	@Field(value="codigo_item_lista_servico")
	public String getCodigoItemListaServico(){return this.codigoItemListaServico;}
	public void setCodigoItemListaServico(String codigoItemListaServico){this.codigoItemListaServico = codigoItemListaServico;}
	
	@Field(value="codigo_cnae")
	public String getCodigoCnae(){return this.codigoCnae;}
	public void setCodigoCnae(String codigoCnae){this.codigoCnae = codigoCnae;}
	
	@Field(value="codigo_tributacao_municipio")
	public String getCodigoTributacaoMunicipio(){return this.codigoTributacaoMunicipio;}
	public void setCodigoTributacaoMunicipio(String codigoTributacaoMunicipio){this.codigoTributacaoMunicipio = codigoTributacaoMunicipio;}
	
	@Field(value="tipo_tributacao")
	public Integer getTipoTributacao(){return this.tipoTributacao;}
	public void setTipoTributacao(Integer tipoTributacao){this.tipoTributacao = tipoTributacao;}
	
	@Field(value="natureza_tributacao")
	public Integer getNaturezaTributacao(){return this.naturezaTributacao;}
	public void setNaturezaTributacao(Integer naturezaTributacao){this.naturezaTributacao = naturezaTributacao;}
	
	@Field(value="status")
	public String getStatus(){return this.status;}
	public void setStatus(String status){this.status = status;}
	
	@Field(value="iss_retido")
	public Integer getIssRetido(){return this.issRetido;}
	public void setIssRetido(Integer issRetido){this.issRetido = issRetido;}
	
	@Field(value="aliquota_iss")
	public Double getAliquotaIss(){return this.aliquotaIss;}
	public void setAliquotaIss(Double aliquotaIss){this.aliquotaIss = aliquotaIss;}
	
	@Field(value="formato_discriminacao_servico")
	public String getFormatoDiscriminacaoServico(){return this.formatoDiscriminacaoServico;}
	public void setFormatoDiscriminacaoServico(String formatoDiscriminacaoServico){this.formatoDiscriminacaoServico = formatoDiscriminacaoServico;}
	
	@Field(value="operacao")
	public String getOperacao(){return this.operacao;}
	public void setOperacao(String operacao){this.operacao = operacao;}
	
	@Field(value="exigibilidade_iss")
	public Integer getExigibilidadeIss(){return this.exigibilidadeIss;}
	public void setExigibilidadeIss(Integer exigibilidadeIss){this.exigibilidadeIss = exigibilidadeIss;}

	@Field(value="aliquota")
	public Double getAliquota(){return this.aliquota;}
	public void setAliquota(Double aliquota){this.aliquota = aliquota;}
	
	// The column is spelled codigo_subitem_lista_servico while the property is SubItem, so the
	// annotation value must be kept in step with the table.
	@Field(value="codigo_subitem_lista_servico")
	public String getCodigoSubItemListaServico(){return codigoSubItemListaServico;}
	public void setCodigoSubItemListaServico(String codigoSubItemListaServico){this.codigoSubItemListaServico = codigoSubItemListaServico;}
	
	@Field(value="conteudo_tx2_adicional")
	public String getConteudoTx2Adicional(){return conteudoTx2Adicional;}
	public void setConteudoTx2Adicional(String conteudoTx2Adicional){this.conteudoTx2Adicional = conteudoTx2Adicional;}
	
	@Field(value="incluir_item_lista_servico_adicional")
	public Integer getIncluirItemListaServicoAdicional(){return this.incluirItemListaServicoAdicional;}
	public void setIncluirItemListaServicoAdicional(Integer incluirItemListaServicoAdicional){this.incluirItemListaServicoAdicional = incluirItemListaServicoAdicional;}
	
	// This column is also the join key of the default query, so a null here leaves the joined
	// company row and the lookup property empty.
	@Field(value="id_nota_fiscal_empresa")
	public Integer getIdNotaFiscalEmpresa(){return idNotaFiscalEmpresa;}
	public void setIdNotaFiscalEmpresa(Integer idNotaFiscalEmpresa){this.idNotaFiscalEmpresa = idNotaFiscalEmpresa;}
	
	@Field(value="aliquota_tributos")
	public Double getAliquotaTributos(){return this.aliquotaTributos;}
	public void setAliquotaTributos(Double aliquotaTributos){this.aliquotaTributos = aliquotaTributos;}
	
	@Field(value="aliquota_inss")
	public Double getAliquotaInss(){return aliquotaInss;}
	public void setAliquotaInss(Double aliquotaInss){this.aliquotaInss = aliquotaInss;}
	
	@Field(value="aliquota_pis")
	public Double getAliquotaPis(){return aliquotaPis;}
	public void setAliquotaPis(Double aliquotaPis){this.aliquotaPis = aliquotaPis;}
	
	@Field(value="aliquota_cofins")
	public Double getAliquotaCofins(){return aliquotaCofins;}
	public void setAliquotaCofins(Double aliquotaCofins){this.aliquotaCofins = aliquotaCofins;}
	
	@Field(value="aliquota_csll")
	public Double getAliquotaCsll(){return aliquotaCsll;}
	public void setAliquotaCsll(Double aliquotaCsll){this.aliquotaCsll = aliquotaCsll;}
	
	@Field(value="aliquota_irrf")
	public Double getAliquotaIrrf(){return aliquotaIrrf;}
	public void setAliquotaIrrf(Double aliquotaIrrf){this.aliquotaIrrf = aliquotaIrrf;}

	@Field(value="id_plano_conta_iss")
	public Integer getIdPlanoContaIss(){return idPlanoContaIss;}
	public void setIdPlanoContaIss(Integer idPlanoContaIss){this.idPlanoContaIss = idPlanoContaIss;}
	
	@Field(value="id_plano_conta_inss")
	public Integer getIdPlanoContaInss(){return idPlanoContaInss;}
	public void setIdPlanoContaInss(Integer idPlanoContaInss){this.idPlanoContaInss = idPlanoContaInss;}
	
	@Field(value="id_plano_conta_pis")
	public Integer getIdPlanoContaPis(){return idPlanoContaPis;}
	public void setIdPlanoContaPis(Integer idPlanoContaPis){this.idPlanoContaPis = idPlanoContaPis;}
	
	@Field(value="id_plano_conta_cofins")
	public Integer getIdPlanoContaCofins(){return idPlanoContaCofins;}
	public void setIdPlanoContaCofins(Integer idPlanoContaCofins){this.idPlanoContaCofins = idPlanoContaCofins;}
	
	@Field(value="id_plano_conta_csll")
	public Integer getIdPlanoContaCsll(){return idPlanoContaCsll;}
	public void setIdPlanoContaCsll(Integer idPlanoContaCsll){this.idPlanoContaCsll = idPlanoContaCsll;}
	
	@Field(value="id_plano_conta_irrf")
	public Integer getIdPlanoContaIrrf(){return idPlanoContaIrrf;}
	public void setIdPlanoContaIrrf(Integer idPlanoContaIrrf){this.idPlanoContaIrrf = idPlanoContaIrrf;}
	
	@Field(value="valor_tributo_municipal_aproximado")
	public Double getValorTributoMunicipalAproximado(){return valorTributoMunicipalAproximado;}
	public void setValorTributoMunicipalAproximado(Double valorTributoMunicipalAproximado){this.valorTributoMunicipalAproximado = valorTributoMunicipalAproximado;}
	
	@Field(value="valor_tributo_federal_aproximado")
	public Double getValorTributoFederalAproximado(){return valorTributoFederalAproximado;}
	public void setValorTributoFederalAproximado(Double valorTributoFederalAproximado){this.valorTributoFederalAproximado = valorTributoFederalAproximado;}
	
	// Reads id_nota_fiscal_servico_gateway from the row aliased ne, so renaming that alias in the
	// default query's from clause must be matched here. There is no @Field on this getter, so the
	// value is read from the join and is not mapped to a column of this table.
	@Lookup(column="id_nota_fiscal_servico_gateway", columnAlias="ne", alias="_idNotaFiscalServicoGateway")
	public Integer get_idNotaFiscalServicoGateway(){return _idNotaFiscalServicoGateway;}
	public void set_idNotaFiscalServicoGateway(Integer _idNotaFiscalServicoGateway){this._idNotaFiscalServicoGateway = _idNotaFiscalServicoGateway;}

	
	
	
}
