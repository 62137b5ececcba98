/*
 * Declares the remote contract, implemented by CaixaManagerImpl, for Caixa closings, CaixaConta
 * balances, and movements and cheques of an AgenciaConta over a date range. Most methods take an
 * Org or no user at all. Only abrirCaixa takes a Usuario, and criarPrimeiroFechamento takes the
 * broader IUsuario. The methods ending in 2 take the same period arguments as their older forms.
 * buscaMovimentacaoCaixa2 and buscaMovimentacaoCaixaPorTipoRecebimento2 return MovimentoCaixa and
 * MovimentoCaixaTipo rows instead of Movimentacao, and buscaSaldoConta2 drops the Org.
 */
package financeiro.manager;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.beansutils.Movimentacao;
import financeiro.manager.impl.CaixaManagerImpl;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Caixa;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MovimentoCaixa;
import financeiro.persistencia.tables.MovimentoCaixaTipo;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.annotation.RMI;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(CaixaManagerImpl.class)
public interface CaixaManager extends ObjectManager {

    Caixa buscaUltimoFechamento(Org org) throws GenericException, RemoteException;

    ArrayList<CaixaConta> buscaSaldoCaixaConta(Date date, Org org) throws GenericException, RemoteException;

    Caixa criarPrimeiroFechamento(Org org, IUsuario usuario) throws GenericException, RemoteException;

    /**
     * Takes the start date before the AgenciaConta and the end date after it. In
     * buscaMovimentacaoCaixa the conta comes first, so argument order differs between these calls.
     */
    ArrayList<CaixaConta> buscaSaldoCaixaPorConta(Date data, AgenciaConta contaCaixa, Date dataFim, Org org) throws GenericException, RemoteException;

    ArrayList<Movimentacao> buscaMovimentacaoCaixa(AgenciaConta contaCaixa, Date data, Date dataFim, String tipoRecebimento) throws GenericException, RemoteException;

    ArrayList<Movimentacao> buscaMovimentacaoCaixaPorTipoRecebimento(AgenciaConta contaCaixa, Date data, Date dataFim) throws GenericException, RemoteException;

    ArrayList<Cheque> buscaMovimentacaoCheques(AgenciaConta contaCaixa, Date data, Date dataFim) throws GenericException, RemoteException;

    void abrirCaixa(CaixaConta caixaConta, Usuario usuario) throws GenericException, RemoteException;

    ArrayList<CaixaConta> buscaSaldoConta2(Date data, AgenciaConta contaBanco, Date dataFim) throws GenericException, RemoteException;
   
    ArrayList<MovimentoCaixa> buscaMovimentacaoCaixa2(AgenciaConta contaCaixa, Date data, Date dataFim, String tipoRecebimento) throws GenericException, RemoteException;

    ArrayList<MovimentoCaixaTipo> buscaMovimentacaoCaixaPorTipoRecebimento2(AgenciaConta contaCaixa, Date data, Date dataFim) throws GenericException, RemoteException;   
}
