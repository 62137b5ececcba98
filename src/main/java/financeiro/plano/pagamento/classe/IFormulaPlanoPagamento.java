/*
 * Contract for payment-plan formulas: computing due dates for contract installments, renumbering
 * plan installments against the contract's services, and updating service values. Each method acts
 * for a given user.
 */
package financeiro.plano.pagamento.classe;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.persistencia.tables.ContratoParcela;
import financeiro.persistencia.tables.ContratoServico;
import financeiro.persistencia.tables.IPlanoParcela;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;

public interface IFormulaPlanoPagamento {

    /**
     * Due dates derive from a start date, an initial due date and a due day of the month.
     */
    public ArrayList<ContratoParcela> calculaVencimento(ArrayList<ContratoParcela> in_parcelas, Date in_dataInicial, Date in_dataVencimentoInicial, Integer in_diaVencimento, Usuario in_user) throws RemoteException, GenericException;

    public ArrayList<IPlanoParcela> atualizaNumeroParcelas(ArrayList<IPlanoParcela> in_parcelas, ArrayList<ContratoServico> in_servicos, Usuario in_user) throws RemoteException, GenericException;

    /**
     * Raw ArrayList, so the element type is not fixed by the signature.
     */
    public ArrayList atualizaValorContratoServico(ArrayList in_servicoValores, Usuario in_user) throws RemoteException, GenericException;
}
