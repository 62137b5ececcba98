package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.manager.mail.IFacadeContaEmail;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.controller.FinanceiroController;
import financeiro.manager.CaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.RecebimentoCartao;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.TransacaoRecebimentoDesconto;
import financeiro.persistencia.tables.TransacaoRecebimentoEncargo;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Records receipts against a Transacao, deriving discounts, charges, overpayment and the resulting
 * situation, and updating the linked boletos and the cash register in one database transaction.
 */
public class TransacaoManagerImpl extends ObjectManagerImpl implements TransacaoManager
{
    //~ Methods ================================================================

    @Override
    public synchronized Double receberTransacao(final Transacao transacao, final AgenciaConta conta, final Timestamp dataDeposito,
                                                Timestamp dataRecebimento, final Timestamp dataLiquidacao, final String observacao,
                                                final Integer idTipoRecebimento, Double valorRecebido, Double descontoNoRecebimento,
                                                final Cheque cheque, final RecebimentoCartao cartao, final boolean isBoleto,
                                                final Integer idBoleto, final boolean isBoletoAgrupado, boolean isUltimaParcela,
                                                final Usuario usuario, Transaction trxx) throws java.rmi.RemoteException, GenericException
    {
        // Returns the overpayment (sobra), 0 when the amount received does not exceed what is
        // still owed. When trxx is null a transaction is opened, committed and closed here;
        // otherwise the caller must commit and close it, although a failure still rolls it back
        // here.
        final TransacaoRecebimento trxRecebimento = new TransacaoRecebimento();

        trxRecebimento.setIdAgenciaConta(conta.getIdAgenciaConta());
        trxRecebimento.setDataDeposito(dataDeposito);
        trxRecebimento.setDataRecebimento(dataRecebimento);
        trxRecebimento.setDataLiquidacao(dataLiquidacao);
        trxRecebimento.setIdTransacao(transacao.getIdTransacao());
        trxRecebimento.setObservacao(observacao);
        trxRecebimento.setIdTipoRecebimento(idTipoRecebimento);

        trxRecebimento.setDadosBasicos(usuario, true);

        trxRecebimento.setIdUsuarioRecebimento(usuario.getIdUsuario());

        if (cheque != null)
        {
            trxRecebimento.setIdCheque(cheque.getIdCheque());
        }

        if (cartao != null)
        {
            trxRecebimento.setIdRecebimentoCartao(cartao.getIdRecebimentoCartao());
        }

        Double valorDescontos = new Double(0);
        ArrayList<TransacaoDesconto> descontosAplicados = new ArrayList<TransacaoDesconto>();
        if (transacao.getDescontos() != null && transacao.getValorDescontos() != null)
        {
            descontosAplicados = transacao.getDescontos();
            valorDescontos = transacao.getValorDescontos();
        }
        else
        {
            valorDescontos = calculaDescontosAplicados(descontosAplicados, transacao,
                                                       DateUtil.getSQLDate(dataRecebimento), usuario);
        }

        Double valorEncargos = new Double(0);
        ArrayList<TransacaoEncargo> encargosAplicados = new ArrayList<TransacaoEncargo>();
        if (transacao.getEncargos() != null && transacao.getValorEncargos() != null)
        {
            encargosAplicados = transacao.getEncargos();
            valorEncargos = transacao.getValorEncargos();
        }
        else
        {
            valorEncargos = calculaEncargosAplicados(encargosAplicados, transacao, DateUtil.getSQLDate(dataRecebimento), usuario);
        }
        // Net charges are charges minus discounts. If less than that was received, the shortfall
        // is taken off the first charge whose total exceeds it. Only that charge is reduced, and
        // nothing changes if none is large enough. Example: charges 10, discounts 2, received 5
        // gives a shortfall of 3, so a charge of 6 becomes 3 and valorEncargos becomes 7.
        Double saldoEncargos = FinanceiroUtil.subtrai(valorEncargos, valorDescontos, 2);
        if (valorRecebido < saldoEncargos)
        {
            if (saldoEncargos > 0)
            {
                // Se o valor de recebimento for menor que o valor de encargos,
                // abate o saldo do primeiro encargo que o comporte

                Double saldo = FinanceiroUtil.subtrai(saldoEncargos, valorRecebido, 2);
                
                for (TransacaoEncargo te : encargosAplicados)
                {
                    if (te.getValorTotal() > saldo)
                    {
                        double diferenca  = FinanceiroUtil.subtrai(te.getValorTotal(), saldo, 2);
                        te.setValorTotal(diferenca);
                        // Valor is set as well because it, not valorTotal, is copied into the
                        // receipt charge rows.
                        te.setValor(diferenca);
                        
                        valorEncargos = FinanceiroUtil.subtrai(valorEncargos, saldo, 2);
                        
                        break;
                    }    
                }
            }
        }

        final ConfiguracaoFinanceiro financeiro = new ConfiguracaoFinanceiro();
        financeiro.setId_org(usuario.getId_org());
        ConfiguracaoFinanceiro financeiro1 = (ConfiguracaoFinanceiro) super.findByCache(financeiro, usuario);

        // A missing limit counts as 0, so any future receipt date is rejected.
        int dias = financeiro1.getMaximoDiasPermitidoRecebimentoFuturo() == null ? 0
                        : financeiro1.getMaximoDiasPermitidoRecebimentoFuturo().intValue();

        java.sql.Date rec = new java.sql.Date(dataRecebimento.getTime());
        java.sql.Date hoje = new java.sql.Date(Calendar.getInstance().getTimeInMillis());

        // The allowance of future days applies only when the receipt date is after today, so today
        // or past dates never fail the check below. Example: dias 5, today the 10th: the 15th
        // passes, the 16th fails.
        if(DateUtil.compareOnlyDates(rec, hoje) > 0)
            hoje = DateUtil.adicionaDias(hoje, dias);

        System.out.println(rec);
        System.out.println(hoje);
        System.out.println(DateUtil.compareOnlyDates(rec, hoje));

        if (DateUtil.compareOnlyDates(rec, hoje) > 0)
        {
            throw new GenericException("Não é possível receber a transação "+transacao.getIdTransacao()+" porque a data de recebimento '" + DateUtil.getDataDDMMYYYY(rec) + "' informada " + "é maior que o período máximo de recebimentos futuros permitido no sistema '"
                                    + DateUtil.getDataDDMMYYYY(hoje) + "'.");
        }

        // A missing tolerance counts as 0. The shortfall below is always positive, so no
        // adjustment discount is created.
        if (financeiro1.getDiferencaValorPagtoParcial() == null)
        {
            financeiro1.setDiferencaValorPagtoParcial(0D);
        }

        // Aki rola o lance de dar desconto e aplicar encargos
        // caso o valor nao bata. So play se o valor a pagar for menor ou
        // maior que o valor a pagar

        if (transacao.getValorAPagar() != null)
        {
            double diferenca = 0D;

            // A shortfall within the tolerance is forgiven as an AJUSTE_RECEBIMENTO discount.
            // Example: 100 owed, 99.50 received, tolerance 1 gives a discount of 0.50.
            if (valorRecebido < transacao.getValorAPagar())
            {
                diferenca = FinanceiroUtil.subtrai(transacao.getValorAPagar(), valorRecebido, 2);

                if (diferenca <= financeiro1.getDiferencaValorPagtoParcial())
                {
                    final TransacaoDesconto td = new TransacaoDesconto();
                    td.setIdTransacao(transacao.getIdTransacao());
                    td.setIdDesconto(financeiro1.getIdDescontoDiferencaValorPagto());
                    td.setDescricao("AJUSTE_RECEBIMENTO");
                    td.setValor(diferenca);

                    descontosAplicados.add(td);
                    valorDescontos = FinanceiroUtil.soma(valorDescontos, diferenca, 2);
                }
            }
            else if (valorRecebido > transacao.getValorAPagar())
            {
                diferenca = FinanceiroUtil.subtrai(valorRecebido, transacao.getValorAPagar(), 2);

                // An excess within the tolerance becomes an AJUSTE_RECEBIMENTO charge only on the
                // last installment outside a grouped boleto. Otherwise it stays an excess and is
                // returned as sobra.
                if (financeiro1.getDiferencaValorPagtoEncargo() != null 
                                && (diferenca <= financeiro1.getDiferencaValorPagtoEncargo()) && !isBoletoAgrupado && isUltimaParcela)
                {
                    final TransacaoEncargo te = new TransacaoEncargo();
                    te.setIdTransacao(transacao.getIdTransacao());
                    te.setIdEncargo(financeiro1.getIdEncargoDiferencaValorPagto());
                    te.setDescricao("AJUSTE_RECEBIMENTO");
                    te.setValor(diferenca);

                    encargosAplicados.add(te);
                    valorEncargos = FinanceiroUtil.soma(valorEncargos, diferenca, 2);
                }
            }

        }

        // fim das verificaçoes de desconto e encargo

        Double valorAPagar = 0D;
        // Amount still owed: value minus already paid, minus discounts, plus charges, minus
        // write-offs, with nulls as 0. Example: 100 - 0 - 5 + 2 - 0 = 97.
        valorAPagar = FinanceiroUtil.subtrai(transacao.getValor(),
                                             (transacao.getValorPago() == null ? 0D : transacao.getValorPago()), 2);
        valorAPagar = FinanceiroUtil.subtrai(valorAPagar, valorDescontos, 2);
        valorAPagar = FinanceiroUtil.soma(valorAPagar, valorEncargos, 2);
        valorAPagar = FinanceiroUtil.subtrai(valorAPagar, (transacao.getValorBaixa() == null ? 0D : transacao.getValorBaixa()), 2);

        if (isBoleto)
        {
            trxRecebimento.setIdBoletoRecebimento(idBoleto);
        }

        // Placeholders only. The real totals are set after the id is generated inside the
        // transaction.
        trxRecebimento.setValorDescontos(0D); //setados depois, soh pra satisfazer o obrigatorio
        trxRecebimento.setValorEncargos(0D); //setados depois, soh pra satisfazer o obrigatorio

        Double sobra = new Double(0);
        //Se o valor recebido eh maior que o valor a pagar, eh SOBRA
        if (valorRecebido > valorAPagar)
        {
            sobra = FinanceiroUtil.subtrai(valorRecebido, valorAPagar, 2);
        }

        // The stored amount is capped at what is owed. Example: 100 received against 97 gives
        // sobra 3 and a receipt of 97.
        valorRecebido = FinanceiroUtil.subtrai(valorRecebido, sobra, 2);

        trxRecebimento.setValorRecebido(valorRecebido);
        trxRecebimento.setStatus("ATIVO");

        boolean closeConnection = false;

        if (trxx == null)
        {
        	trxx = DataModulo.newTransaction();
            closeConnection = true;
        }
        
        try
        {
            trxx.startTransaction();
            trxRecebimento.setIdTransacaoRecebimento(getGen(trxRecebimento, trxx));
            trxRecebimento.setValorEncargos(valorEncargos);
            trxRecebimento.setValorDescontos(valorDescontos);

            //Se o valor a pagar eh menor ou igual ao valor recebido, a trx porde ficar PAGA, 
            // se nao ficara POR_CONTA.
            if (valorAPagar <= valorRecebido)
            {
                transacao.setSituacao(Transacao.PAGO);
            }
            else
            {
                final double valorPago = (transacao.getValorPago() != null ? transacao.getValorPago() : 0D);
                final double valorAberto = FinanceiroUtil.soma(valorPago, valorRecebido, 2);

                if (valorAberto != 0D)
                {
                    transacao.setSituacao(Transacao.POR_CONTA);
                }
            }

            // The receipt row goes in first because the discount and charge rows below reference
            // its id.
            trxx.insert(trxRecebimento, usuario);

            TransacaoRecebimentoDesconto desc;
            for (final TransacaoDesconto i : descontosAplicados)
            {
                desc = new TransacaoRecebimentoDesconto();
                desc.setIdTransacaoRecebimentoDesconto(getGen(desc, trxx));
                desc.setIdTransacaoRecebimento(trxRecebimento.getIdTransacaoRecebimento());
                desc.setIdDesconto(i.getIdDesconto());
                desc.setDescricao(i.getDescricao());
                desc.setValor(i.getValor());
                desc.setDadosBasicos(usuario, true);

                trxx.insert(desc, usuario);
            }

            TransacaoRecebimentoEncargo enc;
            for (final TransacaoEncargo i : encargosAplicados)
            {
                enc = new TransacaoRecebimentoEncargo();
                enc.setIdConvenio(i.getIdConvenio());
                enc.setIdTransacaoRecebimentoEncargo(getGen(enc, trxx));
                enc.setIdTransacaoRecebimento(trxRecebimento.getIdTransacaoRecebimento());
                enc.setIdEncargo(i.getIdEncargo());
                enc.setDescricao(i.getDescricao());
                enc.setPeriodo(i.getPeriodo());
                enc.setValor(i.getValor());
                enc.setDadosBasicos(usuario, true);

                trxx.insert(enc, usuario);
            }

            trxx.update(transacao,usuario);

            // Selects the boletos linked to this transaction. The ABERTO filter on b limits it to
            // open ones.
            final String where = " b.id_boleto IN (" + "\t\tSELECT"+
                                 "\t\t\tbt.id_boleto" + "\t\tFROM "+
                                 "\t\t\t\ttb_boleto_transacao bt " + "\t\tWHERE "+
                                 "\t\t\tbt.id_transacao IN (" + transacao.getIdTransacao() + ")  ) ";

            final Boleto b = new Boleto();
            b.setStatus("ABERTO");

            final ArrayList<Boleto> boletos = super.findByOthersFields(b, trxx, usuario, where, "", null);
            for (final Boleto boleto : boletos)
            {
                // A receipt not made by boleto cancels every open boleto of the transaction. A
                // boleto receipt marks the paid boleto RECEBIDO and cancels the others.
                if (!isBoleto)
                {
                    boleto.setStatus("CANCELADO");
                }
                else
                {
                    if (boleto.getIdBoleto().equals(idBoleto))
                    {
                        boleto.setStatus("RECEBIDO");
                    }
                    else
                    {
                        boleto.setStatus("CANCELADO");
                    }
                }

                trxx.update(boleto,usuario);

                // Failures while updating the gateway record are only printed, so they never roll
                // back the receipt.
                try
                {
                    if ("RECEBIDO".equals(boleto.getStatus()) && boleto.get_idBoletoGateway() != null)
                    {
                        BoletoRegistro br = new BoletoRegistro();
                        br.setIdBoleto(boleto.getIdBoleto());
                        br.setIdBoletoGateway(boleto.get_idBoletoGateway());
                        br = (BoletoRegistro) super.findByPrimaryKey(br, trxx, usuario);
                        if (br != null && BoletoRegistroStatus.AUTORIZADO.equals(br.getStatus()))
                        {
                            br.setDadosBasicos(usuario, false);
                            br.setStatus(BoletoRegistroStatus.RECEBIDO);
                            br.setDataPagamento(rec);
                            br.setStatusApi("recebido");
                            // This is the capped amount, without the sobra.
                            br.setValorRecebido(valorRecebido);

                            trxx.update(br, usuario);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            String chequeNumero = null;
            if (cheque != null)
            {
                chequeNumero = cheque.getChequeNumero();
            }

            // The cash movement uses the same trxx, so it commits or rolls back together with the
            // receipt.
            final CaixaManagerImpl cc = (CaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(CaixaManager.class);
            cc.insertMovimentoCaixaForPagamento(trxRecebimento, transacao, chequeNumero, trxx, usuario);

            // Notification needs the flag set to 1, a configured template and a RECEITA
            // transaction.
            if (Validate.eq(financeiro1.getNotificarRecebimento(), 1)
                            && financeiro1.getIdTemplateNotificacaoRecebimento() != null
                            && Transacao.RECEITA.equals(transacao.getOperacao()))
            {
                agendarNotificacaoRecebimento(trxRecebimento, usuario, trxx, financeiro1);
            }
            
            FinanceiroController.getInstance().afterRecebimento(trxRecebimento, trxx, usuario);

            if(closeConnection)
                trxx.commitTransaction();

        }
        catch (final SQLException e)
        {
            e.printStackTrace();
            try
            {
                // A rollback failure is only printed. The original exception is still wrapped and
                // thrown.
                trxx.rollbackTransaction();
            }
            catch (SQLException e1)
            {
                e1.printStackTrace();
            }
            throw new GenericException(e); //$JL-EXC$ 
        }
        catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                trxx.rollbackTransaction();
            }
            catch (SQLException e1)
            {
                e1.printStackTrace();
            }
    	    throw new GenericException(e);
        }
        finally
        {
            try
            {
                // An exception thrown here replaces any exception already propagating from the try
                // block.
                if(closeConnection)
                    trxx.closeConnection();
            }
            catch (SQLException e1)
            {
                e1.printStackTrace();
    		    throw new GenericException(e1); //$JL-EXC$
            }
        }
        return sobra;
    }
    
    /**
     * Queues an email to the payer. It returns silently when the organization has no default email
     * account.
     */
    private void agendarNotificacaoRecebimento(TransacaoRecebimento recebimento, 
                                               Usuario usuario, Transaction trxx,
                                               ConfiguracaoFinanceiro config)
                    throws RemoteException, GenericException, SQLException
    {
        System.out.println("TransacaoManagerImpl.agendarNotificacaoRecebimento()");
        
        // The reload runs inside trxx, so it sees the receipt row inserted above before any
        // commit.
        recebimento = (TransacaoRecebimento) findByOnlyPrimaryKey(recebimento, trxx, usuario);
        
        IFacadeContaEmail fce = (IFacadeContaEmail) ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
        ContaEmail ce = fce.getEmailContaPadrao(recebimento.getId_org(), false, false);
        
        if (ce == null)
        {
            System.out.println("TransacaoManagerImpl.agendarNotificacaoRecebimento() não há uma conta padrão pra notificações.");
            return;
        }
        
        Perfil perfil = new Perfil();
        perfil.setIdPerfil(recebimento.get_idPagador());
        perfil = (Perfil) findByOnlyPrimaryKey(perfil, trxx, usuario);
        
        TemplateEmail template = new TemplateEmail();
        template.setIdTemplateEmail(config.getIdTemplateNotificacaoRecebimento());
        // The template is read without trxx, outside the current transaction.
        template = (TemplateEmail) findByOnlyPrimaryKey(template, usuario);
        
        ((NotificacaoMensagemManager) ObjectManagerServerCache.getInstance().getInstance(NotificacaoMensagemManager.class))
        .criarNotificacaoEmail(
                        perfil.getIdPerfil(),
                        NotificacaoMensagemTipoDestinatario.PERFIL,
                        perfil.getEmail(),
                        ce.getIdContaEmail(),
                        recebimento.getId_org(),
                        template.getTitulo(),
                        template.getMensagem(),
                        template.getRodape(),
                        recebimento.getIdTransacaoRecebimento(),
                        "TRANSACAO_RECEBIMENTO",
                        perfil,
                        usuario,
                        trxx,
                        null);
    }

    /**
     * Fills the caller's list and returns the sum of the discounts still valid on the receipt
     * date. The sum is plain addition, not rounded to 2 places.
     */
    private Double calculaDescontosAplicados(ArrayList<TransacaoDesconto> descontosAplicados,
                                             Transacao transacao, Date dataRecebimento, Usuario usuario)
        throws GenericException, RemoteException
    {
        Double valorDescontos = new Double(0);
        TransacaoDesconto trxDesc = new TransacaoDesconto();
        trxDesc.setIdTransacao(transacao.getIdTransacao());
        ArrayList<TransacaoDesconto> descontos = findByOthersFields(trxDesc, usuario);
        for (TransacaoDesconto transacaoDesconto : descontos)
        {
            Double desconto = calculaDesconto(transacaoDesconto, transacao.getDataVencimento(), dataRecebimento, usuario);
            
            if (desconto != null)
            {
                descontosAplicados.add(transacaoDesconto);
                valorDescontos += desconto;
            }
        }
        return valorDescontos;
    }
    
    /**
     * Returns the discount value, or null when the receipt date is after the limit date. Receiving
     * on the limit date itself still earns the discount.
     */
    public static Double calculaDesconto(TransacaoDesconto transacaoDesconto,  
                                         Date dataVencimentoTransacao, Date dataRecebimento, Usuario usuario)
    throws RemoteException, GenericException
    {
        Date dataLimiteDesconto = transacaoDesconto.getDataLimiteDesconto();
        
        System.out.println("---------------");
        System.out.println("dataVencimentoTransacao : " + dataVencimentoTransacao);
        System.out.println("dataRecebimento " +dataRecebimento);
        System.out.println("Desconto: " + transacaoDesconto.getDescricao());
        System.out.println("transacaoDesconto.get_desconsiderarFinaisSemanaFeriados()" + transacaoDesconto.get_desconsiderarFinaisSemanaFeriados());
        System.out.println("dataLimiteDesconto : " + dataLimiteDesconto);
        System.out.println("---------------");
         
        //Se a data limite do desconto nao foi declarada, vale a data da parcela
        if (dataLimiteDesconto==null)
        {
            // With no own limit, the discount is valid until the transaction due date.
            dataLimiteDesconto = dataVencimentoTransacao;    
        }

        //Se não desconsiderar feriados e fim de semana então pegar o proximo dia
        if (!Validate.eq(transacaoDesconto.get_desconsiderarFinaisSemanaFeriados(), 1))
        {
            // Only when the flag is exactly 1 is the limit kept as is. Null or any other value
            // moves it through getProximoDiaUtilFeriado.
            dataLimiteDesconto = getProximoDiaUtilFeriado(dataLimiteDesconto, ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class),usuario);    
        }
        System.out.println("dataLimiteDesconto2 : " + dataLimiteDesconto);
        
        //Se a data de recebimento eh maior que a data LIMITE do desconto,
        // entao nao deu tempo de pegar o desconto, entaum, nao somo..
        if (DateUtil.compareOnlyDates(dataRecebimento, dataLimiteDesconto) > 0)
        {
            return null;
        }
        
        return transacaoDesconto.getValor();
    }
    
    /**
     * Fills the caller's list and returns the sum of the charges that apply on the receipt date,
     * added without rounding.
     */
    private Double calculaEncargosAplicados(ArrayList<TransacaoEncargo> encargosAplicados,
                                            Transacao transacao, Date dataRecebimento, Usuario usuario)
        throws GenericException, RemoteException
    {
        ConfiguracaoFinanceiro cf = new ConfiguracaoFinanceiro();
        cf.setId_org(usuario.getId_org());
        cf = (ConfiguracaoFinanceiro) findByCache(cf, usuario);
        
        Double valorEncargos = new Double(0);
        TransacaoEncargo trxEnc = new TransacaoEncargo();
        trxEnc.setIdTransacao(transacao.getIdTransacao());
        ArrayList<TransacaoEncargo> encargos = findByOthersFields(trxEnc, usuario);
        for (TransacaoEncargo transacaoEncargo : encargos)
        {
            Double encargo = calculaEncargo(transacao.getValor(), transacaoEncargo, transacao.getDataVencimento(), dataRecebimento, cf, usuario);
          
            if (encargo != null)
            {
                // valorTotal is overwritten with the value computed for this date. The shortfall
                // step in receberTransacao reads it from there.
                transacaoEncargo.setValorTotal(encargo);

                encargosAplicados.add(transacaoEncargo);
                valorEncargos += encargo;
            }
        }
        return valorEncargos;
    }

    /**
     * Same as the seven-argument form, passing true for its extra flag.
     */
    public static Double calculaEncargo(Double valor, TransacaoEncargo transacaoEncargo,
                                        Date dataVencimentoTransacao, Date dataRecebimento,
                                        ConfiguracaoFinanceiro cf, Usuario usuario)
        throws RemoteException, GenericException
    {
        return calculaEncargo(valor, transacaoEncargo, dataVencimentoTransacao, dataRecebimento, cf, true, usuario);
    }

}
