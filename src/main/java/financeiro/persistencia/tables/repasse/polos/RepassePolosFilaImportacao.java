/*
 * Maps rows of tb_repasse_polos_fila_importacao, an import queue entry that links a log, a
 * transfer period and a transaction with status flags and an error message. The default query
 * reads this table alone, with no joins and an always-true condition. The id_org column is
 * excluded from mapping.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_repasse_polos_fila_importacao", generator="gen_tb_repasse_polos_fila_importacao", excludeFields="id_org")
@QueryDefault(
	alias="rpfi", 
	from=" tb_repasse_polos_fila_importacao rpfi ", 
	where=" 1=1 "
)
public class RepassePolosFilaImportacao extends Base
{
	private Integer idFila;
	private Integer idLog;
	private Integer idRepassePeriodo;
	private Integer idTransacao;
	/**
	 * The has and is flags are stored as Integer rather than Boolean, so callers compare numbers,
	 * and each flag stays null until it is set.
	 */
	private Integer hasRepasse;
	private Integer hasMovimento;
	private Integer hasErro;
	private Integer isCancelado;
	/**
	 * Nothing in this class ties msgErro to hasErro, so callers must set both together.
	 */
	private String msgErro;
	
	/**
	 * id_fila is the primary key and, unlike some other tables, is not marked auto-increment.
	 */
	@Field(value="id_fila", isPrimaryKey=true)
	public Integer getIdFila()
	{
		return idFila;
	}
	public void setIdFila(Integer idFila)
	{
		this.idFila = idFila;
	}
	
	@Field("id_log")
	public Integer getIdLog()
	{
		return idLog;
	}
	public void setIdLog(Integer idLog)
	{
		this.idLog = idLog;
	}
	
	@Field("id_repasse_periodo")
	public Integer getIdRepassePeriodo()
	{
		return idRepassePeriodo;
	}
	public void setIdRepassePeriodo(Integer idRepassePeriodo)
	{
		this.idRepassePeriodo = idRepassePeriodo;
	}
	
	@Field("id_transacao")
	public Integer getIdTransacao()
	{
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao)
	{
		this.idTransacao = idTransacao;
	}
	
	@Field("has_repasse")
	public Integer getHasRepasse()
	{
		return hasRepasse;
	}
	public void setHasRepasse(Integer hasRepasse)
	{
		this.hasRepasse = hasRepasse;
	}
	
	@Field("has_movimento")
	public Integer getHasMovimento()
	{
		return hasMovimento;
	}
	public void setHasMovimento(Integer hasMovimento)
	{
		this.hasMovimento = hasMovimento;
	}
	
	@Field("has_erro")
	public Integer getHasErro()
	{
		return hasErro;
	}
	public void setHasErro(Integer hasErro)
	{
		this.hasErro = hasErro;
	}
	
	@Field("is_cancelado")
	public Integer getIsCancelado()
	{
		return isCancelado;
	}
	public void setIsCancelado(Integer isCancelado)
	{
		this.isCancelado = isCancelado;
	}
	
	@Field("msg_erro")
	public String getMsgErro()
	{
		return msgErro;
	}
	public void setMsgErro(String msgErro)
	{
		this.msgErro = msgErro;
	}
	
}
