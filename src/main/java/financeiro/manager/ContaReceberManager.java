package financeiro.manager;

import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.ContaReceberManagerImpl;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * The RMI annotation binds this interface to ContaReceberManagerImpl.
 */
@RMI(ContaReceberManagerImpl.class)
public interface ContaReceberManager extends ObjectManager {

	/**
	 * Unlike the ContaPagarManager methods, no Transaction is passed in here.
	 */
	ArrayList<Transacao> criarContaReceber(String descricao, ArrayList<TransacaoItem> itens, ArrayList<ICentroCusto> centroCustos, FormaPagamento formaPagamento, String observacao, Perfil cliente, String transacaoExterna, Date dataEmissao, Date dataVencimento, Integer planoPagamentoId, Usuario usuario) throws GenericException, RemoteException;

	/**
	 * The valor parameter is a boxed Double, so a null value is allowed by the type.
	 */
	ArrayList<Transacao> criarContaReceberAtendimento(String descricao, Integer profissionalId, FormaPagamento formaPagamento, Integer atendimentoId, Integer spaId, Date dataPagamento, PlanoConta planoConta, Double valor, Usuario usuario) throws GenericException, RemoteException;

}
