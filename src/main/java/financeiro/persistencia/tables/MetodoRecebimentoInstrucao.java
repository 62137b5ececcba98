/*
 * Maps a row of tb_metodo_recebimento_instrucao, which links a receipt method to a bank
 * instruction with an ordering number. The default query joins tb_instrucao_bancaria on
 * id_instrucao_bancaria, so each loaded row also carries that instruction's descricao text in
 * _instrucao. instrucao() passes this text to PDF report code through IInstrucao.
 */
package financeiro.persistencia.tables;

import base.gui.reports.pdf.IInstrucao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_metodo_recebimento_instrucao", generator = "gen_tb_metodo_recebimento_instrucao", excludeFields = "")
@QueryDefault(alias = "mri", from = "tb_metodo_recebimento_instrucao mri, tb_instrucao_bancaria ib ", where = "mri.id_instrucao_bancaria = ib.id_instrucao_bancaria")
public class MetodoRecebimentoInstrucao extends Base implements IInstrucao
{
	public Integer idMetodoRecebimentoInstrucao;
	public Integer idMetodoRecebimento;
	public Integer idInstrucaoBancaria;
	public Integer ordem;
	public String _instrucao;

	public MetodoRecebimentoInstrucao()
	{
	}

	/**
	 * Sets only the receipt-method key. The primary key, instruction id, ordem and description
	 * stay null until they are set.
	 */
	public MetodoRecebimentoInstrucao(Integer idMetodoRecebimento)
	{
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field(value = "id_metodo_recebimento_instrucao", isPrimaryKey = true)
	public Integer getIdMetodoRecebimentoInstrucao()
	{
		return idMetodoRecebimentoInstrucao;
	}

	public void setIdMetodoRecebimentoInstrucao(Integer idMetodoRecebimentoInstrucao)
	{
		this.idMetodoRecebimentoInstrucao = idMetodoRecebimentoInstrucao;
	}

	@Field("id_metodo_recebimento")
	public Integer getIdMetodoRecebimento()
	{
		return idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer idMetodoRecebimento)
	{
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field("id_instrucao_bancaria")
	public Integer getIdInstrucaoBancaria()
	{
		return idInstrucaoBancaria;
	}

	public void setIdInstrucaoBancaria(Integer idInstrucaoBancaria)
	{
		this.idInstrucaoBancaria = idInstrucaoBancaria;
	}

	/**
	 * Read from descricao on the joined tb_instrucao_bancaria row (alias ib), not from this
	 * table's own columns.
	 */
	@Lookup(alias = "_instrucao", column = "descricao", columnAlias = "ib")
	public String get_instrucao()
	{
		return _instrucao;
	}

	public void set_instrucao(String _instrucao)
	{
		this._instrucao = _instrucao;
	}

	@Field
    public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	/**
	 * Returns the same joined description as get_instrucao, so it is null when that lookup was not
	 * filled.
	 */
	@Override
	public String instrucao()
	{
		return _instrucao;
	}
}
