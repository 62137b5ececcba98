/*
 * Declares the remote lookups for overdue payers: one heavily filtered search returning
 * PagadorInadimplente rows and one parameterless query returning InadimplentePago rows. Both
 * declare GenericException and RemoteException, and the @RMI annotation names
 * PagadorInadimplenteManagerImpl.
 */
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
	
	// Most filters are boxed Integers, java.sql.Date values and Strings, and the flags are
	// adjacent booleans, so a call whose arguments shift by one position can still compile. Match
	// each argument by position against this list.
	ArrayList<PagadorInadimplente> findInadimplentes(Integer pagador, String tipoPagador, Integer idPagadorOrResponsavel, Integer idPeriodoLetivo, Integer curso, Integer turma, Integer idUnidadeFisica, 
			Integer idUsuario, Integer idPlanoConta, Date dataRetornoInicio, Date dataRetornoFim, String compDias,Integer nrDias, Integer nrDiasEntre, Integer nrParcelas, 
			Integer limite, String abaTitulos, String nome, Integer index1, boolean agruparTransacao, boolean somentePrevistoContato, boolean somenteNaoAlocados, 
			boolean somenteEmAtraso, Usuario usuario, Date dataVencimentoInicial, Date dataVencimentoFinal, String acessoriaCobranca, Integer ordemCarta)
			throws GenericException, RemoteException;

	// Takes no filter and no Usuario, unlike findInadimplentes.
	ArrayList<InadimplentePago> findInadimplentesPagos() throws GenericException, RemoteException;
}
