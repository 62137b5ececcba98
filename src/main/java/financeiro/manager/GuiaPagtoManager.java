/*
 * Declares remote operations on GuiaPagtoCompetencia records and their GuiaPagtoFuncionario,
 * GuiaPagtoItem, FolhaFuncionario and FolhaItem entries. These include creating and saving a
 * competência, faturar and cancel calls, copying funcionários, rateio or centro de custo between
 * competências, and saving imported folha data. Four methods take a Transaction from the caller:
 * the creation call, salvarGuiaPagto and both faturar calls. The rest take none. Every method
 * declares GenericException and RemoteException.
 */
package financeiro.manager;

import base.persistencia.tables.basicos.Setor;
import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.impl.GuiaPagtoManagerImpl;
import financeiro.persistencia.tables.guia.pagamento.FolhaFuncionario;
import financeiro.persistencia.tables.guia.pagamento.FolhaItem;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoCompetencia;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoFuncionario;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoItem;
import financeiro.persistencia.tables.guia.pagamento.GuiaPagtoTipo;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.Transaction;
import swa.persistency.annotation.RMI;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@RMI(GuiaPagtoManagerImpl.class)
public interface GuiaPagtoManager extends ObjectManager {
    /**
     * dataCompetencia and dataVencimento are both Date, and descricao, notaFiscal and
     * numeroParcela are all String, so swapping arguments within either group compiles.
     */
    GuiaPagtoCompetencia novaGuiaPagtoCompetencia(String descricao, Date dataCompetencia, Date dataVencimento, String notaFiscal, String numeroParcela, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
    /**
     * This lookup and the Individual one after it have identical parameters and return types, so
     * only the method name separates them.
     */
    ArrayList<GuiaPagtoFuncionario> findFuncionarioItensPlano(GuiaPagtoCompetencia guiaPagtoCompetencia, String tipo, Setor setor, Usuario usuario) throws GenericException, RemoteException;
    ArrayList<GuiaPagtoFuncionario> findFuncionarioItensPlanoIndividual(GuiaPagtoCompetencia guiaPagtoCompetencia, String tipo, Setor setor, Usuario usuario) throws GenericException, RemoteException;
    GuiaPagtoCompetencia salvarGuiaPagto(GuiaPagtoCompetencia guiaPagtoCompetencia, ArrayList<GuiaPagtoFuncionario> itens, Usuario usuario, Transaction transaction) throws GenericException, RemoteException;
    /**
     * Here dataVencimento comes last, after the Transaction, while novaGuiaPagtoCompetencia takes
     * it right after dataCompetencia. Both faturar methods use this trailing order.
     */
    GuiaPagtoCompetencia faturarGuiaPagto(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoTipo tipoGuia, Usuario usuario, Transaction transaction, Date dataVencimento) throws GenericException, RemoteException;
    GuiaPagtoCompetencia faturarGuiaPagtoIndividual(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoTipo tipoGuia, Usuario usuario, Transaction transaction, Date dataVencimento) throws GenericException, RemoteException;
    /**
     * Both arguments are GuiaPagtoCompetencia, so swapping them compiles without error. Keep
     * guiaPagtoCompetencia first and the other competência second, as declared here and in the two
     * copy methods below.
     */
    void addFuncionariosMesAnterior(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoCompetencia competenciaAnterior, Usuario usuario) throws GenericException, RemoteException;
    void copiarFuncionariosOutraGuia(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoCompetencia guiaOutra, Usuario usuario) throws GenericException, RemoteException;
    /**
     * Unlike the two copy methods above, the second argument is a single GuiaPagtoFuncionario
     * rather than another competência.
     */
    void copiarRateioMesAnterior(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoFuncionario guiaPagtoFuncionario, Usuario usuario) throws GenericException, RemoteException;

    /**
     * This cancel takes a GuiaPagtoTipo and the Individual cancel below does not, although both
     * faturar methods take one.
     */
    void cancelarFaturamentoGuiaPagto(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoTipo tipoGuia, Usuario usuario) throws GenericException, RemoteException;
    void cancelarFaturamentoGuiaPagtoIndividual(GuiaPagtoCompetencia guiaPagtoCompetencia, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Uses the same argument types and order as addFuncionariosMesAnterior, with both competências
     * typed as GuiaPagtoCompetencia.
     */
    void copiarCentroCusto(GuiaPagtoCompetencia guiaPagtoCompetencia, GuiaPagtoCompetencia competenciaAnterior, Usuario usuario) throws GenericException, RemoteException;

    void salvarFolhaFuncionario(FolhaFuncionario folhaFuncionario, Usuario usuario) throws GenericException, RemoteException;
    void salvarFolhaItem(FolhaItem folhaItem, Usuario usuario) throws GenericException, RemoteException;

    void salvarGuiaPagtoFuncionarios(ArrayList<GuiaPagtoFuncionario> guiaPagtoFuncionarios, Usuario usuario) throws GenericException, RemoteException;
    void salvarGuiaPagtoItens(ArrayList<GuiaPagtoItem> guiaPagtoItens, Usuario usuario) throws GenericException, RemoteException;

    /**
     * Takes the FolhaFuncionario and FolhaItem lists as separate parameters. Returns a String,
     * while the other save methods return void or a GuiaPagtoCompetencia.
     */
    String salvarImportacao(ArrayList<FolhaFuncionario> folhaFuncionarios, ArrayList<FolhaItem> folhaItens, Usuario usuario) throws GenericException, RemoteException;
    /**
     * The GuiaPagtoTipo argument has the same type as the elements of the returned list.
     */
    ArrayList<GuiaPagtoTipo> findTiposAndSoma(GuiaPagtoTipo guiaPagtoTipo, GuiaPagtoCompetencia guiaPagtoCompetencia, Usuario usuario) throws GenericException, RemoteException;

}
