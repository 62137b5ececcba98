package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.BoletoFinanceiro;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Business methods for table tb_transacao
 * 
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager {
	/**
	 * @param valor
	 * @param transacaoEncargo
	 * @param dataVencimentoTransacao
	 * @param dataRecebimento
	 * @param cf
	 * @param isCalcularDiaUtil
	 * @param usuario
	 * @return o valor do encargo, ou null quando não há encargo a cobrar
	 * @throws RemoteException
	 * @throws GenericException
	 */
	public static Double calculaEncargo(Double valor, TransacaoEncargo transacaoEncargo, Date dataVencimentoTransacao, Date dataRecebimento, ConfiguracaoFinanceiro cf, boolean isCalcularDiaUtil, Usuario usuario) throws RemoteException, GenericException {
		// Encargo à vista retorna o próprio valor
		if (transacaoEncargo.getPeriodo().equals(TransacaoEncargo.VISTA)) return transacaoEncargo.getValor();
		// Não calcula encargos se a data de recebimento for anterior ou igual a data de vencimento
		if (DateUtil.compareOnlyDates(dataRecebimento, dataVencimentoTransacao) != 1) return null;
		// Data de pagamento maior que a data de vencimento
		Date diaProximo = dataVencimentoTransacao;
		if (isCalcularDiaUtil) diaProximo = getProximoDiaUtilFeriado(dataVencimentoTransacao, new ObjectManagerImpl(), usuario);
		// Não calcula encargos se a data de recebimento for anterior ou igual à data de vencimento(recalculada caso pular finais de semana e feriados).
		if (DateUtil.compareOnlyDates(dataRecebimento, diaProximo) != 1) return null;
		Calendar dataAtual = Calendar.getInstance();
		dataAtual.setTime(dataRecebimento);
		dataAtual.set(Calendar.HOUR_OF_DAY, 0);
		dataAtual.set(Calendar.MINUTE, 0);
		dataAtual.set(Calendar.SECOND, 0);
		Calendar dataVencimento = Calendar.getInstance();
		dataVencimento.setTime(dataVencimentoTransacao);
		dataVencimento.set(Calendar.HOUR_OF_DAY, 0);
		dataVencimento.set(Calendar.MINUTE, 0);
		dataVencimento.set(Calendar.SECOND, 0);
		// Não calcula encargos se a data de recebimento for anterior ou igual à data de vencimento
		if (!dataAtual.after(dataVencimento)) return null;
		
		if (transacaoEncargo.get_periodoEncargo() == null) return null;
		// Encargo tipo ÚNICO...
		if (transacaoEncargo.get_periodoEncargo().equals(TransacaoEncargo.UNICO)) {
			if ("PERCENTUAL".equals(transacaoEncargo.get_tipoCalculoEncargo())) {
				Double percentual = transacaoEncargo.get_valorEncargo();
				valor = FinanceiroUtil.multiplica(valor, percentual, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.divide(valor, 100D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			} 
			return  transacaoEncargo.get_valorEncargo();
		// Encargo tipo MÊS...
		} else if (transacaoEncargo.get_periodoEncargo().equals(TransacaoEncargo.MES)) {
			Long dias = (long)DateUtil.diferencaDias(dataVencimento.getTime(), dataAtual.getTime());
			transacaoEncargo.setDiasAtraso(dias);
			if ("PERCENTUAL".equals(transacaoEncargo.get_tipoCalculoEncargo())) {
				Double percentual = transacaoEncargo.get_valorEncargo();
				valor = FinanceiroUtil.multiplica(valor, percentual, 4);
				valor = FinanceiroUtil.divide(valor, 100D, cf.getCasaDecimalEncargo());
				// Se for mes
				valor = FinanceiroUtil.divide(valor, 30D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.multiplica(valor, dias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			} else {
				double valorDias = FinanceiroUtil.divide(dias, 30D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.multiplica(transacaoEncargo.getValor(), valorDias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			}
		// Encargo tipo DIA..
		} else if (transacaoEncargo.get_periodoEncargo().equals(TransacaoEncargo.DIA)) {
			System.out.println(DateUtil.getDataDDMMYYYY(dataVencimento.getTime()) + " - " + DateUtil.getDataDDMMYYYY(dataAtual.getTime()));
			Long dias = (long)DateUtil.diferencaDias(dataVencimento.getTime(), dataAtual.getTime());
			transacaoEncargo.setDiasAtraso(dias);
			if ("PERCENTUAL".equals(transacaoEncargo.get_tipoCalculoEncargo())) {
				Double percentual = transacaoEncargo.get_valorEncargo();
				valor = FinanceiroUtil.multiplica(valor, percentual, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.divide(valor,100D, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.multiplica(valor, dias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			} else {
				valor = FinanceiroUtil.multiplica(transacaoEncargo.get_valorEncargo(), dias, cf.getCasaDecimalEncargo());
				valor = FinanceiroUtil.arredondar(valor, 2);
				return valor;
			}
		}
		return null;
	}
	/**
	 *  Pesquisa responsáveis para apresentação do responsável para emissão de boletos
	 */
	@Override
	public ArrayList findResponsaveisBoletos(Integer idPeriodoLetivo, Integer idCurso, Integer idTurma, String nome, Date dataInicio, Date dataFim) throws GenericException, RemoteException {
		String where = "";
		String whereData = "";
		if (idPeriodoLetivo != null) {
			where += " and m.id_periodo_letivo = " + idPeriodoLetivo;
		}
		if (idCurso != null) {
			where += " and m.id_curso = " + idCurso;
		}
		if (idTurma != null) {
			where += " and m.id_turma = " + idTurma;
		}
		if (nome != null) {
			// Escapa barras e aspas para o texto não sair do literal SQL
			where += " and r.titular like '" + nome.replace("\\", "\\\\").replace("'", "''") + "'";
		}
		if (dataInicio != null || dataFim != null) {
			if (dataInicio != null) whereData += " and tr.data_vencimento >= '" + Application.getInstance().getDateFormat().format(dataInicio) + "' ";
			if (dataFim != null) whereData += " and tr.data_vencimento <= '" + Application.getInstance().getDateFormat().format(dataFim) + "' ";
		}
		String sql = "";
		sql += " select a.id_aluno idPagador, r.id_responsavel_financeiro_matricula idResponsavelFinanceiroMatricula, r.titular nome, r.tipo_responsavel tipo, c.id_curso idCurso, c.nome     curso,  t.id_turma idTurma, t.nome     turma, pl.id_periodo_letivo idPeriodoLetivo, pl.descricao periodoLetivo, pi.id_periodo_item idPeriodo, pi.nome periodo, count(tr.id_transacao) nrParcelas, count(b.id_boleto) possuiBoleto,  null id_usuario_criacao,  null id_usuario_alteracao,  null data_criacao,  null data_alteracao,  null id_org from tb_matricula m, tb_aluno a, tb_periodo_letivo pl, tb_turma t, tb_curso c, tb_periodo_item pi, tb_responsavel_financeiro_matricula r  left join tb_transacao tr on (tr.id_pagador = r.id_responsavel_financeiro_matricula " + whereData + ")  left join tb_boleto b on (b.id_transacao = tr.id_transacao) where m.id_matricula = r.id_matricula and a.id_aluno = m.id_aluno and r.tipo_responsavel = 'ALUNO' and m.id_periodo_letivo = pl.id_periodo_letivo and m.id_curso = c.id_curso and m.id_turma = t.id_turma and t.id_periodo_item = pi.id_periodo_item " + where + "  group by r.id_responsavel_financeiro_matricula";
		sql += " union all ";
		sql += " select p.id_pessoa idPagador, r.id_responsavel_financeiro_matricula idResponsavelFinanceiroMatricula, r.titular nome, r.tipo_responsavel tipo, null idCurso, null     curso, null idTurma, null turma, null idPeriodoLetivo, null periodoLetivo, null idPeriodo, null periodo, count(tr.id_transacao) nrParcelas, count(b.id_boleto) possuiBoleto,  null id_usuario_criacao,  null id_usuario_alteracao,  null data_criacao,  null data_alteracao,  null id_org from tb_matricula m, tb_pessoa p, tb_responsavel_financeiro_matricula r  left join tb_transacao tr on (tr.id_pagador = r.id_responsavel_financeiro_matricula " + whereData + ")  left join tb_boleto b on (b.id_transacao = tr.id_transacao) where m.id_matricula = r.id_matricula and r.tipo_responsavel = 'PESSOA' and r.id_pessoa = p.id_pessoa " + where + " group by r.id_responsavel_financeiro_matricula";
		sql += " union all ";
		sql += "select e.id_empresa idPagador, r.id_responsavel_financeiro_matricula idResponsavelFinanceiroMatricula, r.titular nome, r.tipo_responsavel tipo, null idCurso, null curso, null idTurma, null turma, null idPeriodoLetivo, null periodoLetivo, null idPeriodo, null periodo, count(tr.id_transacao) nrParcelas, count(b.id_boleto) possuiBoleto,  null id_usuario_criacao,  null id_usuario_alteracao,  null data_criacao,  null data_alteracao,  null id_org from tb_matricula m, tb_empresa e, tb_responsavel_financeiro_matricula r  left join tb_transacao tr on (tr.id_pagador = r.id_responsavel_financeiro_matricula " + whereData + ")  left join tb_boleto b on (b.id_transacao = tr.id_transacao) where m.id_matricula = r.id_matricula and r.tipo_responsavel = 'EMPRESA' and r.id_empresa = e.id_empresa " + where + " group by r.id_responsavel_financeiro_matricula";
		sql += " order by 2 ";
		return QueryFactory.getInstance().newInstance(BoletoFinanceiro.class).select(sql);
	}
	/**
	 * Calcula o valor devedor de uma transação no dia recebimento.
	 * @param idTransacao
	 * @param valor
	 * @param dataVencimento
	 * @param dataRecebimento
	 * @param idUsuario
	 * @return o valor atualizado da transação
	 */
	@Override
	public Double getValorDevedorTransacao(Integer idTransacao, Double valor, java.util.Date dataVencimento, java.util.Date dataRecebimento, Integer idUsuario) {
		Transacao transacao = new Transacao();
		transacao.setIdTransacao(idTransacao);
		transacao.setValor(valor);
		transacao.setValorPagoReal(0.0d);
		transacao.setDataVencimento(new Date(dataVencimento.getTime()));
		
		Usuario usuario = new Usuario();
		usuario.setIdUsuario(idUsuario);
		
		Transacao t;
		try {
			t = calculaEncargosEDescontos(transacao, null, null, null, new Date(dataRecebimento.getTime()), usuario);
			return t.getValorAPagar();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/**
	 * Busca os descontos da transação que ainda não foram usados em um recebimento ativo.
	 * @param idTransacao
	 * @param usuario
	 * @param trxx
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<TransacaoDesconto> findTransacaoDescontoValidoByIdTransacao(Integer idTransacao, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		String sql = "SELECT DISTINCT " +
				"\ttd.*, " + 
				" \td.id_plano_conta _idPlanoConta, " +
				"\td.ordem _ordem, " +
				"\td.aplicar_desconto_sob_perda_convenio _aplicarDescontoSobPerdaConvenio, " +
				"\td.desconsiderar_finais_semana_feriados _desconsiderarFinaisSemanaFeriados" +
				" FROM tb_transacao t" +
				" INNER JOIN tb_perfil p ON p.id_perfil = t.id_pagador AND 'PERFIL' = t.tipo_pagador" +
				" INNER JOIN tb_transacao_desconto td ON td.id_transacao = t.id_transacao" +
				" inner join tb_desconto d on d.id_desconto = td.id_desconto " +
				" LEFT  JOIN tb_transacao_recebimento tr " +
				" ON tr.id_transacao = t.id_transacao" +
				" and tr.status = 'ATIVO'" +
				" LEFT  JOIN tb_transacao_recebimento_desconto trd" +
				" ON trd.id_transacao_recebimento = tr.id_transacao_recebimento" +
				" AND trd.id_desconto = td.id_desconto" +
				" WHERE t.id_transacao = " + idTransacao +
				"  AND trd.id_desconto IS NULL " + 
				" order by d.ordem ";
		return (ArrayList<TransacaoDesconto>) QueryFactory.getInstance().newInstance(TransacaoDesconto.class).select(sql, trxx);
	}
	/**
	 * Calcula todos os encargos para uma transação, tendo ou não encargo.
	 * Os encargos só serão retornados se estiverem sendo usados no RECEBIMENTO.
	 * @param idTransacao
	 * @param usuario
	 * @param trxx
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public ArrayList<TransacaoEncargo> findTransacaoEncargoValidoByIdTransacao(Integer idTransacao, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		boolean closeConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		try {
			trxx.startTransaction();
			String sql = " SELECT "+
						" \tte.*, "+
						" \te.periodo _periodoEncargo,"+
						" \te.tipo_calculo tipo_calculo_encargo,"+
						" \te.valor valor_encargo, "+
						" \te.instrucao, "+
						" \te.id_plano_conta _idPlanoConta, "+
						" \tpce.operacao _planoContaOperacao "+
						" FROM "+
						" \ttb_transacao t "+
						" \t\tINNER JOIN tb_transacao_encargo te ON (te.id_transacao = t.id_transacao) "+
						" \t\tINNER JOIN tb_encargo e ON (e.id_encargo = te.id_encargo) "+
						" \t\tINNER JOIN tb_plano_conta pce ON (pce.id_plano_conta = e.id_plano_conta) "+
						" WHERE "+
						" \tt.id_transacao =  " + idTransacao +
						"\tAND ( "+
						"\t\tEXISTS ( "+
						"\t\t\tSELECT \t "+
						"\t\t\t\tttr.id_transacao_recebimento  "+
						"\t\t\tFROM  "+
						"\t\t\t\ttb_transacao_recebimento ttr  "+
						"\t\t\t\tINNER JOIN tb_transacao_recebimento_encargo ttre  ON ttre.id_transacao_recebimento  = ttr.id_transacao_recebimento  "+
						"\t\t\tWHERE  "+
						"\t\t\t\tttr.id_transacao = t.id_transacao  "+
						"\t\t\t\tAND ttre.id_encargo = e.id_encargo "+
						"\t\t\t\tAND ttr.status  = 'ATIVO' "+
						"\t\t\t\tAND e.periodo NOT IN ('UNICO', 'VISTA') "+
						"\t\t) "+
						"\t\tOR NOT EXISTS ( "+
						"\t\t\tSELECT   "+
						"\t\t   \t\t1 "+
						"\t\t    FROM  "+
						"\t\t    \ttb_transacao_recebimento ttr2 "+
						"\t\t \t\t    WHERE  "+
						"\t\t    \tttr2.id_transacao  = t.id_transacao  "+
						"\t\t    \tAND ttr2.status  = 'ATIVO' "+
						"\t\t) "+
						"\t\tOR ( "+
						"\t\t\tEXISTS (  "+
						"\t\t\t\tSELECT  "+
						"\t\t\t\t\tttr.id_transacao_recebimento  "+
						"\t\t\t\tFROM   "+
						"\t\t\t\t\ttb_transacao_recebimento ttr   "+
						"\t\t\t\t\tJOIN tb_transacao tt   "+
						"\t\t\t\t\t\tON tt.id_transacao = ttr.id_transacao   "+
						"\t\t\t\tWHERE   "+
						"\t\t\t\t\tttr.id_transacao = t.id_transacao   "+
						"\t\t\t\t\tAND ttr.status  = 'ATIVO'   "+
						"\t\t\t\t\tAND tt.situacao = 'PARCIAL'   "+
						"\t\t\t\t)   "+
						"\t\tAND NOT EXISTS (   "+
						"\t\t\t\tSELECT   "+
						"\t\t\t\t\tttr.id_transacao_recebimento   "+
						"\t\t\t\tFROM   "+
						"\t\t\t\t\ttb_transacao_recebimento_encargo ttre   "+
						"\t\t\t\t\tJOIN tb_transacao_recebimento ttr   "+
						"\t\t\t\t\t\tON ttr.id_transacao_recebimento = ttre.id_transacao_recebimento   "+
						"\t\t\t\tWHERE   "+
						"\t\t\t\t\tttr.id_transacao = t.id_transacao   "+
						"\t\t\t\t\tAND ttr.status = 'ATIVO'   "+
						"\t\t)   "+
						") "+
						"\t) ";
			ArrayList<TransacaoEncargo> result = (ArrayList<TransacaoEncargo>) QueryFactory.getInstance().newInstance(TransacaoEncargo.class).select(sql, trxx);
			if (closeConnection) {
				trxx.commitTransaction();
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		}
		finally {
			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	/**
	 * Calcula os valores atulizados da transação de acordo com os encargos e descontos
	 * @param transacao
	 * @param encargos
	 * @param descontos
	 * @param itens
	 * @param dataRecebimento
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public Transacao calculaEncargosEDescontos(Transacao transacao, ArrayList<TransacaoEncargo> encargos, ArrayList<TransacaoDesconto> descontos, ArrayList<TransacaoItem> itens, Date dataRecebimento, Usuario usuario) throws RemoteException, GenericException {
		return calculaEncargosEDescontos(transacao, encargos, descontos, itens, dataRecebimento, usuario, null);
	}
}
