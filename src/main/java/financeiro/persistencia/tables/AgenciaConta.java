/*
 * Persistent bean for one row of tb_agencia_conta, an account record that is typed as bank
 * account, cash or investment through tipoConta. Getters marked @Field map this table's own
 * columns, and getters marked @Lookup read columns of the agency row (alias ag) and bank row
 * (alias b) that the default query joins in. AgenciaContaEvent runs before every insert, update
 * and delete of this class. A delete is refused while any tb_caixa_conta row points at the
 * account. Status and account type are stored as plain strings taken from the public constants
 * declared beside those fields.
 */
package financeiro.persistencia.tables;

import financeiro.persistencia.tables.gestao.IConsolidacao;

import java.sql.Timestamp;

import jdaap.gui.components.list.IListItem;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * The default query joins account, agency and bank through conditions in its where clause, which
 * makes them inner joins: an account whose agency or bank row is missing does not appear in its
 * results.
 */
@Table(value = "tb_agencia_conta", generator = "gen_tb_agencia_conta", excludeFields = {"id_org"})
@QueryDefault(alias = "ac", from = " tb_agencia_conta ac,  tb_agencia ag,  tb_banco b ",
        where = " ac.id_agencia = ag.id_agencia and ag.id_banco = b.id_banco ")
@ValidateDelete(itens = @ValidateItem(query = "tb_caixa_conta where id_agencia_conta = :pk"
        , message = "Não é possivel excluir esta Conta pois existem Transações associadas a ela."))

@Events(events = {
        @Event(eventClass = AgenciaContaEvent.class, eventType = EventType.BEFORE_DELETE),
        @Event(eventClass = AgenciaContaEvent.class, eventType = EventType.BEFORE_INSERT),
        @Event(eventClass = AgenciaContaEvent.class, eventType = EventType.BEFORE_UPDATE)
})

public class AgenciaConta extends Base implements IConsolidacao, IListItem {
    private Integer idAgenciaConta;
    private Integer idAgencia;
    private String nome;
    private String numero;
    private String dvConta;
    // Values for status. AgenciaContaEvent compares status only against INATIVO to decide whether
    // to stamp or clear dataInativacao.
    public static String ATIVO= "ATIVO";
    public static String INATIVO = "INATIVO";
    private String status;
    private Double saldo;
    // Values for tipoConta, stored as plain strings.
    public static String CONTA_BANCARIA= "CONTA_BANCARIA";
    public static String CAIXA = "CAIXA";
    public static String INVESTIMENTO= "INVESTIMENTO";
    private String tipoConta;
    private String sequencialArquivoRemessa;
    // Kept as an Integer, not a boolean. Only the value 1 counts as consolidated, both in
    // isConsolidado and in AgenciaContaEvent, where it blocks every insert, update and delete.
    // Null or any other number means not consolidated.
    private Integer consolidado;

    //Lookups
    private Integer _idCliente;
    // The underscore fields have no @Field getter. They are filled through @Lookup getters from
    // the joined agency and bank columns.
    private String _codBanco;
    private String _numeroAgencia;
    private String _dvAgencia;
    private String _agencia;
    private String _banco;
    private Integer _idBanco;
        
    // Neither selecionado nor selected has a @Field or @Lookup getter, so both are in-memory flags
    // and are not mapped to columns.
    Boolean selecionado;
    private boolean selected;
    private Integer idPlanoConta;

    private String contaContabil;


    private Integer idPlanoContaTaxaCartao;

    private Integer idPerfilFornecedorTaxaCartao;

    private Integer isCartao;

    private Integer idAgenciaContaConciliacaoCartao;

    // Written by AgenciaContaEvent on update: it is set to the current time when status is INATIVO
    // and to null for any other status.
    private Timestamp dataInativacao;

    private Integer idEmpresa;

    @Override
    public String toString(){
    	return this.getNome();
    }
    
    public void setIdAgenciaConta(Integer id_agencia_conta) {
       this.idAgenciaConta = id_agencia_conta;
    }
    
    @Field(value= "id_agencia_conta", isPrimaryKey= true)
    public Integer getIdAgenciaConta() {
       return idAgenciaConta;
    }

    public void setNome(String nome) {
       this.nome = nome;
    }
    
    @Field(value= "nome")
    public String getNome() {
       return nome;
    }
    
    public void setNumero(String numero) {
       this.numero = numero;
    }
    
    @Field(value= "numero")
    public String getNumero() {
       return numero;
    }
   
    @Field(value= "dv_conta")
    public String getDvConta() {
		return dvConta;
	}

	public void setDvConta(String digitoVerificador) {
		this.dvConta = digitoVerificador;
	}

	@Field(value= "status")
    public String getStatus() {
       return status;
    }
   
    public void setStatus(String status) {
		this.status = status;
	}

	@Field
	public Double getSaldo() {
		return saldo;
	}

	public void setSaldo(Double saldo) {
		this.saldo = saldo;
	}    
	
	@Field(value= "id_agencia")
	public Integer getIdAgencia() {
		return idAgencia;
	}

	public void setIdAgencia(Integer idAgencia) {
		this.idAgencia = idAgencia;
	}
		

    @Lookup(alias="_idCliente", columnAlias= "b", column = "id_cliente")
	public Integer get_idCliente() {
		return _idCliente;
	}

	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}

	// Two lookups read a column named numero from different tables: _codBanco comes from b.numero
	// (the bank) and _numeroAgencia comes from ag.numero (the agency).
	@Lookup(alias="_codBanco", columnAlias= "b", column = "numero")
	public String get_codBanco() {
		return _codBanco;
	}
	
	public void set_codBanco(String _codBanco) {
		this._codBanco = _codBanco;
	}
	
    @Lookup(alias="_numeroAgencia", columnAlias= "ag", column = "numero")
	public String get_numeroAgencia() {
		return _numeroAgencia;
	}

	public void set_numeroAgencia(String _numeroAgencia) {
		this._numeroAgencia = _numeroAgencia;
	}

	@Lookup(alias="_dvAgencia", columnAlias= "ag", column = "dv_agencia")
	public String get_dvAgencia() {
		return _dvAgencia;
	}

	public void set_dvAgencia(String _dvAgencia) {
		this._dvAgencia = _dvAgencia;
	}

	// The annotation sits between the modifier and the return type, which Java allows. It maps
	// tipo_conta like the other getters.
	public  @Field(value= "tipo_conta")
	String getTipoConta() {
		return tipoConta;
	}

	public void setTipoConta(String tipoConta) {
		this.tipoConta = tipoConta;
	}


	public Boolean getSelecionado() {
		return selecionado;
	}

	public void setSelecionado(Boolean selecionado) {
		this.selecionado = selecionado;
	}

	@Field("sequencial_arquivo_remessa")
	public String getSequencialArquivoRemessa() {
		return sequencialArquivoRemessa;
	}

	public void setSequencialArquivoRemessa(String sequencialArquivoRemessa) {
		this.sequencialArquivoRemessa = sequencialArquivoRemessa;
	}

	@Field("consolidado")
	public Integer getConsolidado() {
		return consolidado;
	}

	public void setConsolidado(Integer consolidado) {
		this.consolidado = consolidado;
	}
	
	

	@Field(value= "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Override
	public boolean isConsolidado() {
		if(this.consolidado != null && this.consolidado.intValue() == 1){
			return true;
		}
		return false;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Lookup(alias="_agencia", columnAlias= "ag", column = "nome")
	public String get_agencia() {
		return _agencia;
	}

	public void set_agencia(String _agencia) {
		this._agencia = _agencia;
	}

	@Lookup(alias="_banco", columnAlias= "b", column = "nome")
	public String get_banco() {
		return _banco;
	}

	public void set_banco(String _banco) {
		this._banco = _banco;
	}

	// _idBanco and _idCliente both come from the joined bank row b, not from columns of
	// tb_agencia_conta.
	@Lookup(alias="_idBanco", columnAlias= "b", column = "id_banco")
	public Integer get_idBanco() {
		return _idBanco;
	}

	public void set_idBanco(Integer _idBanco) {
		this._idBanco = _idBanco;
	}

	@Field(value= "conta_contabil")
	public String getContaContabil() {
		return contaContabil;
	}

	public void setContaContabil(String contaContabil) {
		this.contaContabil = contaContabil;
	}

	@Field(value="id_plano_conta_taxa_cartao")
	public Integer getIdPlanoContaTaxaCartao() {
		return idPlanoContaTaxaCartao;
	}

	public void setIdPlanoContaTaxaCartao(Integer idPlanoContaTaxaCartao) {
		this.idPlanoContaTaxaCartao = idPlanoContaTaxaCartao;
	}

	@Field(value="id_perfil_fornecedor_taxa_cartao")
	public Integer getIdPerfilFornecedorTaxaCartao() {
		return idPerfilFornecedorTaxaCartao;
	}

	public void setIdPerfilFornecedorTaxaCartao(Integer idPerfilFornecedorTaxaCartao) {
		this.idPerfilFornecedorTaxaCartao = idPerfilFornecedorTaxaCartao;
	}

	@Field(value = "is_cartao")
	public Integer getIsCartao() {
		return isCartao;
	}

	public void setIsCartao(Integer isCartao) {
		this.isCartao = isCartao;
	}

	// Mapped as a plain Integer column; this class declares no validation for it.
	@Field(value = "id_agencia_conta_conciliacao_cartao")
	public Integer getIdAgenciaContaConciliacaoCartao() {
		return idAgenciaContaConciliacaoCartao;
	}

	public void setIdAgenciaContaConciliacaoCartao(Integer idAgenciaContaConciliacaoCartao) {
		this.idAgenciaContaConciliacaoCartao = idAgenciaContaConciliacaoCartao;
	}

	@Field(value = "data_inativacao")
	public Timestamp getDataInativacao() {
		return dataInativacao;
	}

	public void setDataInativacao(Timestamp dataInativacao) {
		this.dataInativacao = dataInativacao;
	}

	// Plain column mapping like the other @Field getters, with no check on its value in this
	// class.
	@Field(value = "id_empresa")
	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

}
