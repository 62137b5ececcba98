package financeiro.manager;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.PagadorInadimplenteManagerImpl;
import financeiro.persistencia.tables.InadimplentePago;
import financeiro.persistencia.tables.PagadorInadimplente;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(value = { PagadorInadimplenteManagerImpl.class })
public interface PagadorInadimplenteManager extends ObjectManager{
	
	// Filters are positional, and many neighbouring ones share a type (Integer, Date, boolean), so
	// a swapped argument still compiles. Check the order at every call site when this list
	// changes.
	ArrayList<PagadorInadimplente> findInadimplentes(Integer pagador, String nome, Integer org, Integer unidade, Integer curso, Integer turma, Integer situacao, 
			Integer prioridade, Integer statusFinanceiro, Date dataInicial, Date diaVencimento, String diaSemana,Integer diasInicial, Integer diasFinal, Integer tipoPlano, 
			Integer formaPagamento, String abaTitulos, String parcelaTitulos, Integer parcelasInicial, boolean contrato, boolean responsavel, boolean parcelas, 
			boolean loja, Usuario usuario, Date dataVencimentoInicial, Date dataVencimentoFinal, String nomeUsuario, Integer lancamentoAcima180Dias)
			throws GenericException, RemoteException;

	// Takes no filter and no Usuario.
	ArrayList<InadimplentePago> findInadimplentesPagos() throws GenericException, RemoteException;
}
