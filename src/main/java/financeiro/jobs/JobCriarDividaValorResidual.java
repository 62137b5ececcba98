/*
 * Queue job that, for a transaction left partly paid, creates a new debt for the residual amount
 * with a later due date. It returns quietly when the transaction is no longer active or partial,
 * or when the org's configuration has the option off or lacks the day count or account plan. It
 * throws when the transaction is consolidated or no default processing user is set. Charges and
 * discounts are recalculated as of today before the new due date is derived from the configured
 * days.
 */
package financeiro.jobs;

import base.persistencia.tables.job.FilaProcessamento;
import base.persistencia.tables.permissoes.Usuario;
import base.server.tarefa.agendada.engine.IJobDelegator;
import base.server.tarefa.agendada.engine.exceptions.JobDelegatorException;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Transacao;

import java.sql.Date;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.manager.ObjectManagerServerCache;

public class JobCriarDividaValorResidual implements IJobDelegator {

	public boolean validaObjeto(FilaProcessamento processo){
		if(!FinanceiroJobRoutines.CRIAR_DIVIDA_VALOR_RESIDUAL.equals(processo.getRotina())){
			return false;
		}
		
		if(processo.getIdReferencia()==null) return false;
		
		return true;
	}
	
	@Override
	public void execute(FilaProcessamento processo) throws JobDelegatorException {
		try {
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			Transacao transacao = new Transacao();
			transacao.setIdTransacao(processo.getIdReferencia());
			transacao = tm.findByPrimaryKey(transacao, null);
			
			// Returning rather than throwing ends the run without an exception when the
			// transaction has already changed state.
			if(!Transacao.ATIVO.equals(transacao.getStatus())){
				System.out.println("JobCriarDividaValorResidual.execute() - a transação não está mais ativa");
				return;
			}
			
			if(!Transacao.PARCIAL.equals(transacao.getSituacao())){
				System.out.println("JobCriarDividaValorResidual.execute() - a transação não está mais parcial");
				return;
			}
			
			if(Validate.eq(transacao.getConsolidado(), 1)){
				throw new JobDelegatorException("A transação já está consolidada");
			}
			
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(transacao.getId_org());
			// Read through the cache by org, unlike the direct primary-key reads used for the
			// transaction and the user.
			config = tm.findByCache(config, null);
			
			if(config.getIdUsuarioPadraoProcessamento()==null){
				throw new JobDelegatorException("O usuário padrão de processamento do financeiro não foi configurado");
			}
			
			if(!Validate.eq(config.getCriarNovaParcelaValorResidual(), 1)) {
				System.out.println("JobCriarDividaValorResidual.execute() - opção não ativa neste momento");
				return;
			}
			
			if(config.getDiasNovaParcelaValorResidual()==null) {
				System.out.println("JobCriarDividaValorResidual.execute() - quantidade de dias para novo vencimento não definido.");
				return;
			}
			
			if(config.getIdPlanoContaBaixaDividaResidual()==null) {
				System.out.println("JobCriarDividaValorResidual.execute() - plano de conta para dívida de valor residual não configurado.");
				return;
			}
			
			Usuario usuario = new Usuario();
			usuario.setIdUsuario(config.getIdUsuarioPadraoProcessamento());
			usuario = tm.findByOnlyPrimaryKey(usuario, null);
			// The loaded user is given the transaction's org before it is passed to the manager
			// calls below.
			usuario.setId_org(transacao.getId_org());
			
			// Recomputes charges and discounts with today's date; the returned transaction
			// replaces the loaded one for the due-date step and the debt creation.
			transacao = tm.calculaEncargosEDescontos(transacao, null, null, null, DateUtil.getSQLDate(),usuario,null);
			
			System.out.println("Transacao vencimento: "+transacao.getDataVencimento());
			
			Date novoVencimento = DateUtil.adicionaDias(transacao.getDataVencimento(), config.getDiasNovaParcelaValorResidual());
			System.out.println("Novo vencimento: "+novoVencimento);
			// Example with 10 days: an old due date 30 days ago gives a date 20 days ago, which is
			// before today, so the new due date becomes today plus 10.
			if(DateUtil.compareOnlyDates(novoVencimento, DateUtil.getSQLDate())<0){
				novoVencimento = DateUtil.adicionaDias(DateUtil.getSQLDate(), config.getDiasNovaParcelaValorResidual());
			}
			System.out.println("Vencimento final: "+novoVencimento);
			tm.criarDividaValorResidual(transacao, novoVencimento, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			throw new JobDelegatorException(e);
		}
		System.out.println("saiu..");		
	}

}
