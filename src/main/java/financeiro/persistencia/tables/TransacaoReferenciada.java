/*
 * Maps a link between two transactions in tb_transacao_referenciada: idTransacao, idTransacaoRef
 * and a TransacaoReferenciadaTipo. The default query joins tb_transacao as tr on id_transacao_ref,
 * so every @Lookup value describes the referenced transaction, not idTransacao. Audit columns such
 * as id_org and the creation and change fields are listed in excludeFields.
 */
package financeiro.persistencia.tables;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
			 value 			= "tb_transacao_referenciada"
			,generator 		= "gen_tb_transacao_referenciada"
			,excludeFields 	= {	
								 "id_org" , "data_criacao","data_alteracao"
			 					,"id_usuario_criacao" ,"id_usuario_alteracao"
			 					}
	  )
@QueryDefault(
			 alias 	= "tref"
			,from	= " tb_transacao_referenciada tref " +
					  " 	join tb_transacao tr on tr.id_transacao = tref.id_transacao_ref"
			,allowToFindWithoutUserWhere = false
			,where	= " 1=1 "	
		
	  )
public class TransacaoReferenciada extends Base{

	private Integer idTransacaoReferenciada;
	private Integer idTransacaoRef;
	private Integer idTransacao;
	private TransacaoReferenciadaTipo tipo;
	private String _operacao;
	private Double _valor;
	private String _descricao;
	private Timestamp _data_criacao;

	//=========== Outros Getters e Setters ===========
	
	public TransacaoReferenciada(){
	}
	
	// The first argument is the referenced transaction, the one the default query joins to fill
	// the lookup values.
	public TransacaoReferenciada(	Integer idTransacaoRef,
									Integer idTransacao,
									TransacaoReferenciadaTipo tipo){
		this.idTransacaoRef 		= idTransacaoRef; 
		this.idTransacao 	= idTransacao;
		this.tipo 			= tipo;
	}
	
	@Field(value = "id_transacao_referenciada", isPrimaryKey =true )
	public Integer getIdTransacaoReferenciada() {
		return idTransacaoReferenciada;
	}

	public void setIdTransacaoReferenciada(Integer idTransacaoReferenciada) {
		this.idTransacaoReferenciada = idTransacaoReferenciada;
	}	

	@Field(value = "id_transacao_ref")
	public Integer getIdTransacaoRef() {
		return idTransacaoRef;
	}

	public void setIdTransacaoRef(Integer idTransacaoRef) {
		this.idTransacaoRef = idTransacaoRef;
	}

	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	@Field(value = "tipo")
	public TransacaoReferenciadaTipo getTipo() {
		return tipo;
	}
	
	// Maps the stored tipo text to a label: REEMBOLSO gives Reembolso and any other text gives
	// null; a null argument throws NullPointerException, as a switch on a null String does.
	public static String getTipoDisplay(String tipo){
		
		switch(tipo){
			case "REEMBOLSO": 
				return "Reembolso"; 
		}
		
		return null;
	}

	public void setTipo(TransacaoReferenciadaTipo tipo) {
		this.tipo = tipo;
	}
	
	@Lookup(columnAlias= "tr", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Lookup(columnAlias= "tr", column = "valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}

	public void set_valor(Double _valor) {
		this._valor = _valor;
	}
	
	// Split across columnAlias and column, these strings together hold a subquery that
	// concatenates, separated by ', ', the descricao of every tb_transacao_item of the joined tr
	// transaction.
	@Lookup(columnAlias= "(select group_concat(ti", column = "descricao separator ', ') from tb_transacao_item ti where ti.id_transacao = tr.id_transacao)", alias = "_descricao")
	public String get_descricao() {
		return _descricao;
	}

	public void set_descricao(String _descricao) {
		this._descricao = _descricao;
	}
	
	// Creation time of the referenced transaction, read from tr rather than from this table, whose
	// own data_criacao is excluded.
	@Lookup(columnAlias= "tr", column = "data_criacao", alias = "_data_criacao")
	public Timestamp get_data_criacao() {
		return _data_criacao;
	}

	public void set_data_criacao(Timestamp _data_criacao) {
		this._data_criacao = _data_criacao;
	}
	
}
