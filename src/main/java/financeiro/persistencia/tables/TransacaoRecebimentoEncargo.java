/*
 * Maps one charge attached to a receivable transaction in tb_transacao_recebimento_encargo, plus
 * values read from rows joined in the default query. That query comma-joins
 * tb_transacao_recebimento as trx_rec with this table and left-joins tb_encargo as encargo. Each
 * @Lookup getter names one of those aliases, so _tipoCalculoEncargo and _valorEncargo come from
 * the charge definition, and _idTransacao and _statusTransacaoRecebimento come from the owning
 * receipt. Because the encargo join is a left join, a row whose id_encargo matches nothing is
 * still returned, with both encargo lookups null.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
			 value 			= "tb_transacao_recebimento_encargo"
			,generator 		= "gen_transacao_recebimento_encargo"
			,excludeFields 	= {	""
			 					}
	  )
@QueryDefault(
		 alias 	= "tb_rec_encargo"
		,from	=  " tb_transacao_recebimento trx_rec" +
				   ", 	tb_transacao_recebimento_encargo tb_rec_encargo " + 
				   "	left join tb_encargo encargo on (encargo.id_encargo = tb_rec_encargo.id_encargo) "
		,where 	= " trx_rec.id_transacao_recebimento = tb_rec_encargo.id_transacao_recebimento " 
)
public class TransacaoRecebimentoEncargo extends Base{
	private Integer idTransacaoRecebimentoEncargo;
	private Integer idTransacaoRecebimento;
	private Integer idEncargo;
	private String descricao;
	// Public string labels held in static fields that are not final, unlike ATIVO and INATIVO
	// below.
	public static String DIA    = "DIA";
	public static String MES    = "MES";
	public static String UNICO = "UNICO";
	public static String VISTA  = "VISTA";
	
	private String periodo;
	// The charge amount stored on this row, kept apart from _valorEncargo, which is read from the
	// linked tb_encargo row.
	private Double valor;
	
	private String _tipoCalculoEncargo;
	private Double _valorEncargo;
	
	private Integer idConvenio;
	private Integer _idTransacao;
	private String _statusTransacaoRecebimento;
	
	
	
	
	//=========== Outros Getters e Setters ===========
	
		public TransacaoRecebimentoEncargo(Integer idTransacaoRecebimento){
			this.idTransacaoRecebimento = idTransacaoRecebimento; 
		}
		
		public TransacaoRecebimentoEncargo(){		
		}

		
		@Field(value="id_transacao_recebimento_encargo", isPrimaryKey =true )
		public Integer getIdTransacaoRecebimentoEncargo() {
			return idTransacaoRecebimentoEncargo;
		}

		public void setIdTransacaoRecebimentoEncargo(Integer idTransacaoRecebimentoEncargo) {
			this.idTransacaoRecebimentoEncargo = idTransacaoRecebimentoEncargo;
		}
		
		@Field(value="id_transacao_recebimento")
		public Integer getIdTransacaoRecebimento() {
			return idTransacaoRecebimento;
		}

		public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
			this.idTransacaoRecebimento = idTransacaoRecebimento;
		}
		
		@Field(value="id_encargo")
		public Integer getIdEncargo() {
			return idEncargo;
		}

		public void setIdEncargo(Integer idEncargo) {
			this.idEncargo = idEncargo;
		}

		@Field
		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
		
		@Field
		public String getPeriodo() {
			return periodo;
		}

		public void setPeriodo(String periodo) {
			this.periodo = periodo;
		}
		
		@Field
		public Double getValor() {
			return valor;
		}

		public void setValor(Double valor) {
			this.valor = valor;
		}
		
		
		
		// Read from the encargo alias of the default query, not from this table's own columns;
		// null when the left join finds no tb_encargo row.
		@Lookup(columnAlias ="encargo", column="tipo_calculo", alias="_tipoCalculoEncargo"  )
		public String get_tipoCalculoEncargo() {
			return _tipoCalculoEncargo;
		}

		public void set_tipoCalculoEncargo(String tipoCalculoEncargo) {
			_tipoCalculoEncargo = tipoCalculoEncargo;
		}		
		
		@Lookup(columnAlias ="encargo", column="valor", alias="_valorEncargo"  )
		public Double get_valorEncargo() {
			return _valorEncargo;
		}

		public void set_valorEncargo(Double valorEncargo) {
			_valorEncargo = valorEncargo;
		}

		@Field("id_convenio")
		public Integer getIdConvenio() {
			return idConvenio;
		}

		public void setIdConvenio(Integer idConvenio) {
			this.idConvenio = idConvenio;
		}

		// Comes from the trx_rec alias, giving the transaction id of the receipt that owns this
		// charge.
		@Lookup(columnAlias="trx_rec", column="id_transacao", alias = "_idTransacao")
		public Integer get_idTransacao() {
			return _idTransacao;
		}

		public void set_idTransacao(Integer _idTransacao) {
			this._idTransacao = _idTransacao;
		}
		
		// Final labels; ATIVO is the same text that TransacaoRecebimentoEvent compares
		// tb_transacao_recebimento.status against.
		public static final String ATIVO  = "ATIVO" ;
		public static final String INATIVO= "INATIVO";


		// Reads the owning receipt's status through trx_rec, the same column
		// TransacaoRecebimentoEvent checks before updates.
		@Lookup( columnAlias = "trx_rec", column = "status", alias="_statusTransacaoRecebimento", matchMode = MatchMode.EXACT_V2)
		public String get_statusTransacaoRecebimento() {
			return _statusTransacaoRecebimento;
		}

		public void set_statusTransacaoRecebimento(String _statusTransacaoRecebimento) {
			this._statusTransacaoRecebimento = _statusTransacaoRecebimento;
		}
}
