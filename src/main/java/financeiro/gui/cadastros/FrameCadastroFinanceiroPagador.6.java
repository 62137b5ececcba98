package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.beansutils.GenericListener;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.cobranca.EmpresaCobrancaManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.CobrancaContatoPagador;
import financeiro.persistencia.tables.EmpresaCobrancaDevedor;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import java.awt.Window;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM",value="cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {

    protected TableBase tbBoletos;
    protected TableBase tbParcelas;
    protected TableBase tbRecebimentos;
    protected PagadorLov lovPagador;
    protected DoubleTextField tfTotalOriginal;
    protected DoubleTextField tfTotalValor;
    protected DoubleTextField tfTotalDevedor;
    protected DoubleTextField tfTotalEncargos;
    protected DoubleTextField tfTotalDescontos;
    protected DoubleTextField tfTotalPagoMaisEncargos;
	protected DoubleTextField tfTotalAtrasado;
    protected TableBase tbCobrancas;
    protected TableBase tbEmpresasCobranca;
    protected TextField tfCodigo;

    /**
     * Does nothing unless the table has rows and at least one is selected, but the boleto list is
     * reloaded at the end either way.
     */
    protected void removerBoletos() {
		if (tbBoletos.getDados() != null && tbBoletos.getDados().size() > 0 && tbBoletos.getSelectedItens().size() > 0) {
			boolean existemRecebimentos = false;
			
			// Every listed boleto is checked, selected or not, so any RECEBIDO row in the table
			// makes the permission below required.
			for (Iterator<Boleto> it = tbBoletos.getDados().iterator(); it.hasNext();) {
				Boleto b = (Boleto) it.next();
				if (b.getStatus().equals("RECEBIDO")) {
					existemRecebimentos = true;
				}
			}
			if (existemRecebimentos && !PermissoesController.getInstance().validaPermissao(this.window, "financeiro.aluno.permissao.cancelar.boleto_ou_transacao.paga")) {
				MessagesDialog.errorMessage(this, "Um boleto que está tentando ser excluído já foi RECEBIDO.\nSeu perfil não possui permissão para excluir boletos que foram recebidos.");
				// This early return also skips the reload at the end of the method.
				return;
			}
			
			try {
				if (MessagesDialog.confirmMessageSimNao(this, "Atenção", "Os Boletos selecionados serão removidos.\nDeseja removê-los?")) {
					BoletoManager rn = (BoletoManager) with(BoletoManager.class);
					// Cancels only the selected boletos, and only after the user confirms.
					rn.cancelarBoletos(tbBoletos.getSelectedItens(), Session.getUsuario());
					
				}
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		}
		listarBoletos(tbParcelas.getSelectedItens());
	}

	/**
	 * Retorna false quando alguma das parcelas possui boleto ainda em aberto cujo registro
	 * no gateway já consta como recebido.
	 */
	protected boolean validarBoletoRegistroGatewayRecebidosNaoBaixadosParaAcordo(ArrayList<Transacao> parcelas) {
		// Any error during the lookup is only printed and the check passes, so a failed query
		// never blocks the agreement.
		try {
			// Matches gateway records with status RECEBIDO whose boleto is still ABERTO.
			BoletoRegistro br= new BoletoRegistro();
			br.setStatus(BoletoRegistroStatus.RECEBIDO);
			br.set_statusBoleto("ABERTO");
			
			// Restricts the match to boletos linked to the given parcels, whose idTransacao values
			// are joined into the IN list.
			String where = 
			" br.id_boleto in (select \tbt.id_boleto from \ttb_boleto_transacao bt where \tbt.id_boleto = br.id_boleto \tand bt.id_transacao in (" + StringUtil.commafyIds(parcelas, "idTransacao") + ") ) ";
			ArrayList<BoletoRegistro> registros = with().findByOthersFields(br, Session.getUsuario(), where,
					null, null);
	
			if(registros.isEmpty())
				return true;
			else
				return false;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;		
	}

	/**
	 * Realiza o acordo financeiro a partir das parcelas selecionadas, abrindo o cadastro de acordo.
	 */
	protected void realizarAcordoFinanceiro() {
		boolean receitas = false;
		boolean despesas = false;
		
		// A null or empty result ends the agreement flow with no further message here.
		ArrayList<Transacao> pagamentosAgendadosParaRecorrencia = validaParcelasAbertasOuParciaisCartaoRecorrencia();
		if(pagamentosAgendadosParaRecorrencia==null || pagamentosAgendadosParaRecorrencia.isEmpty()) {
			return;
		}
		ArrayList<Transacao> parcelas = tbParcelas.getSelectedItens();
		if (parcelas != null && parcelas.size() > 0) {
			// Holding this permission blocks renegotiating parcels whose origin is an earlier
			// agreement.
			if (PermissoesController.getInstance().validaPermissao(this, "bloquear.renegociacao.acordo.financeiro")) {
				for (Transacao transacao : parcelas) {
					if (Transacao.ACORDO.equals(transacao.getOrigem())) {
						MessagesDialog.informMessage(this, "Você não tem permissão para criar um Acordo Financeiro a partir de uma parcela gerada por um Acordo Financeiro!");
						return;
					}
				}
			}

			// All parcels must be ABERTO. Operation "-" counts as expense and any other value as
			// revenue.
			for (Transacao t : parcelas) {
				if (!t.getSituacao().equals(Transacao.ABERTO)) {
					MessagesDialog.informMessage(this, "Selecione apenas parcelas em 'ABERTO' para realizar acordos.");
					return;
				}
				if (t.getOperacao().equals("-")) {
					despesas = true;
				} else {
					receitas = true;
				}
			}
			// A single agreement cannot mix revenue and expense parcels.
			if(despesas && receitas) {
				MessagesDialog.informMessage(this, "Não é possível gerar um acordo financeiro de transações de receita e despesas simultaneamente");
				return;
			}
			ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
			if (config == null) {
				MessagesDialog.informMessage(this, "Esta organização ainda não possui uma Configuração Financeira.");
				return;
			}
			// The agreement account plan is only required for revenue agreements.
			if (config.getIdPlanoContaAcordo() == null && receitas) {
				MessagesDialog.informMessage(this, "O Plano de Contas para Acordos financeiros não foi informado nas Configurações Financeiras.");
				return;
			}

			String vencimentosRemovidos = "";
			int qtdRemovidas = 0;
			// With a minimum set, only parcels whose day difference from due date to today is at
			// least that minimum are kept. With a minimum of 30, a difference of 45 stays and 10
			// is dropped. Each dropped date is appended as "dd/MM/yyyy, " for the notice below.
			if (config.getQuantidadeMinimaDiasGerarAcordo() != null) {
				ArrayList<Transacao> transacoesAcordo = new ArrayList<>(0);
				for (Transacao transacao : parcelas) {
					java.util.Date dataVencimento = transacao.getDataVencimento();
					java.util.Date dataAtual = DateUtil.getCurrentDate();
					int diferencaDias = DateUtil.diferencaDias(dataVencimento, dataAtual);
					if (diferencaDias >= config.getQuantidadeMinimaDiasGerarAcordo()) {
						transacoesAcordo.add(transacao);
					} else {
						vencimentosRemovidos = vencimentosRemovidos + DateUtil.getDataFormat(transacao.getDataVencimento(), "dd/MM/yyyy") + ", ";
						qtdRemovidas++;
					}
				}
				parcelas = transacoesAcordo;
			}

			// The list can only be empty here when the day filter above dropped every parcel.
			if (Validate.isEmpty(parcelas)) {
				MessagesDialog.informMessage(this, "Não foi possível gerar o acordo, pois não foram selecionadas parcelas vencidas a mais de "
						+ config.getQuantidadeMinimaDiasGerarAcordo()
						+ " dias.\nVerifique a configuração em Preferências -> Configurações -> Financeiro Gerais, aba Acordo financeiro.");
				return;
			}			

			// The user may continue despite gateway receipts still pending. Declining ends the
			// flow before any notice about dropped parcels.
			if (!validarBoletoRegistroGatewayRecebidosNaoBaixadosParaAcordo(parcelas)) {
				if (!MessagesDialog.confirmMessageSimNao(this, "Aviso",
						"Algumas parcelas selecionadas possuem boletos que estão em processo de baixa/recebimento com o SWA.PAY.\nCaso queira continuar o sistema irá tentar fazer o cancelamento antes de concluir o acordo financeiro.\n\nDeseja prosseguir com o acordo financeiro das parcelas selecionadas?"))
					return;
			}
			
			
			// The dropped-parcel notice is informative only and shows after the gateway
			// confirmation. The agreement still goes ahead with the remaining parcels.
			if (qtdRemovidas == 1) {
				MessagesDialog.informMessage(this, "A parcela de " + vencimentosRemovidos + "não entrará no acordo, pois não está vencida a mais de "
						+ config.getQuantidadeMinimaDiasGerarAcordo()
						+ " dias.\nVerifique a configuração em Preferências -> Configurações -> Financeiro Gerais, aba Acordo financeiro.");
			} else if (qtdRemovidas > 1) {
				MessagesDialog.informMessage(this, "As parcelas de " + vencimentosRemovidos + "não entrarão no acordo, pois não estão vencidas a mais de "
						+ config.getQuantidadeMinimaDiasGerarAcordo()
						+ " dias.\nVerifique a configuração em Preferências -> Configurações -> Financeiro Gerais, aba Acordo financeiro.");
			}

			// The revenue flag picks the agreement form. The parcel and item lists are reloaded
			// afterwards.
			this.abrirFrameNovoAcordoFinanceiro(parcelas, receitas);
			this.listarParcelas();
			this.listarItens();
		} else {
			MessagesDialog.informMessage(this, "Selecione uma ou mais Parcelas para realizar o Acordo Financeiro!");
			return;
		}
	}
	
	protected void abrirFrameNovoAcordoFinanceiro(ArrayList<Transacao> parcelas, boolean receitas) {
		if (receitas) {
			new FrameConfig(new FrameCadastroDadosAcordo(this, true, parcelas));
		} else {
			new FrameConfig(new FrameCadastroDadosAcordoDespesa(this, true, parcelas));
		}
	}

    /**
     * Totals cover every row in the parcel table, not only the selected ones.
     */
    public void calculaTotais() {
        ArrayList<Transacao> transacoes = tbParcelas.getDados();

        Double totalOriginal = 0.0;
        Double totalValor = 0.0;
        Double totalEncargos = 0.0;
        Double totalDescontos = 0.0;
        Double totalDevedor = 0.0;
		Double totalAtrasado = 0.0;
        Double totalPagoMaisEncargos = 0.0;
        for (Transacao transacao : transacoes) {
            totalOriginal = FinanceiroUtil.soma(totalOriginal, transacao.getValorOriginal(), 2);
            totalValor = FinanceiroUtil.soma(totalValor, transacao.getValor(), 2);
            // Null charges, discounts, amount due and amount paid count as zero. Original value
            // and value are passed to soma without that guard.
            totalEncargos = FinanceiroUtil.soma(totalEncargos, transacao.getValorEncargos() != null ? transacao.getValorEncargos() : 0.0, 2);
            totalDescontos = FinanceiroUtil.soma(totalDescontos, transacao.getValorDescontos() != null ? transacao.getValorDescontos() : 0.0, 2);
            totalDevedor = FinanceiroUtil.soma(totalDevedor, transacao.getValorAPagar() != null ? transacao.getValorAPagar() : 0.0, 2);
            totalPagoMaisEncargos = FinanceiroUtil.soma(totalPagoMaisEncargos, transacao.getTotalPago() != null ? transacao.getTotalPago() : 0.0,2) ;
			
			//atraso
			if(transacao.getDataVencimento().before(DateUtil.getCurrentDate())) {
				totalAtrasado = FinanceiroUtil.soma(totalAtrasado, transacao.getValorAPagar() != null ? transacao.getValorAPagar() : 0.0, 2);
			}
		
        }

        tfTotalOriginal.setValue(totalOriginal);
        tfTotalValor.setValue(totalValor);
        tfTotalPagoMaisEncargos.setValue(totalPagoMaisEncargos);
        tfTotalEncargos.setValue(totalEncargos);
        tfTotalDescontos.setValue(totalDescontos);
        tfTotalDevedor.setValue(totalDevedor);
		tfTotalAtrasado.setValue(totalAtrasado);
    }
    
	/**
	 * Static so other windows can open the contact form for a payer.
	 */
	public static void abrirTelaCobranca(Window window, Perfil pagador) {
		try {
			EmpresaCobrancaManager rn = (EmpresaCobrancaManager) with(EmpresaCobrancaManager.class);
			// The form only opens for payers in the portfolio of the collection companies tied to
			// the current collection user.
			if (!rn.possuiVinculoCarteiraEmpresaCobranca(pagador, Session.getUsuario())) {
				MessagesDialog.informMessage(window, "Este pagador não faz parte da carteira das empresas de cobrança associadas ao seu usuário de cobrança");
				return;
			}
			// Prefills a new contact of type PERFIL with the payer's phones, e-mail, name and the
			// current user. Registration and contact dates are both set to now.
			CobrancaContatoPagador cc = new CobrancaContatoPagador();
			cc.setIdPagador(pagador.getIdPerfil());
			cc.setTipoPagador("PERFIL");
			cc.setFonePagador(pagador.getFone());
			cc.setCelularPagador(pagador.getCelular());
			cc.setEmailPagador(pagador.getEmail());
			cc.set_pagador(pagador.getNome());
			cc.setIdUsuarioCobranca(Session.getUsuario().getIdUsuario());
			cc.setDataCadastro(DateUtil.getTimestamp());
			cc.setDataContato(DateUtil.getTimestamp());

			FrameCadastroCobrancaContatoPagador fc = new FrameCadastroCobrancaContatoPagador(window, true);
			// Opens the form in insert state carrying the prefilled contact.
			fc.insertState(null);
			fc.setObjeto(cc);
			GuiSecurity.show(window, fc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void adicionarCobranca() {
        if (lovPagador.getObject() == null) {

            MessagesDialog.informMessage(this, "Selecione um pagador");
            return;
        }
        try {
            Perfil pagador = (Perfil) lovPagador.getObject();
            // The selected payer is reloaded by primary key before the form is prefilled from it.
            pagador = (Perfil) this.with().findByOnlyPrimaryKey(pagador, pagador);

            abrirTelaCobranca(this, pagador);
            // Refreshes the contact list after the form returns.
            listarCobrancas();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void listarCobrancas() {
        // Both tables are cleared first, so no payer or a failed query leaves them empty rather
        // than stale.
        tbCobrancas.clear();
        tbEmpresasCobranca.clear();

        if (lovPagador.getObject() == null) {
            return;
        }

        Perfil pagador = (Perfil) lovPagador.getObject();
        try {
            CobrancaContatoPagador ccp = new CobrancaContatoPagador();
            ccp.setIdPagador(pagador.getIdPerfil());
            ccp.setTipoPagador("PERFIL");
            // Contacts come ordered by contact date. Companies come with the newest link first.
            ArrayList cobrancas = this.with().findByOthersFields(ccp, Session.getUsuario(), "", " data_contato ", null);
            tbCobrancas.setDados(cobrancas);

            EmpresaCobrancaDevedor ecd = new EmpresaCobrancaDevedor();
            ecd.setIdPagador(pagador.getIdPerfil());

            ArrayList empresas = this.with().findByOthersFields(ecd, Session.getUsuario(), null, " ecd.data_vinculo desc", null);
            tbEmpresasCobranca.setDados(empresas);

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }
    }

    public void cancelarRecebimentos() {
        if (tbRecebimentos.getSelectedItens().size() > 0) {
            String motivo = "";
            ArrayList<TransacaoRecebimento> receb = tbRecebimentos.getSelectedItens();
            boolean isCheque = false;
            Cheque cheque = new Cheque();
            // If any selected receipt has a cheque, only the first cheque found is used, and the
            // whole request goes through that cheque's reversal instead.
            for (TransacaoRecebimento tr : receb) {
                if (tr.getIdCheque() != null) {
                    isCheque = true;
                    cheque.setIdCheque(tr.getIdCheque());
                    break;
                }
            }
            if (isCheque) {
                if (MessagesDialog.confirmMessageSimNao(this, "Estorno de cheque", "O recebimento selecionado está vinculado a um cheque, para realizar o seu cancelamento deve ser feito o estorno do cheque."
                        + "\nDeseja estornar o cheque e cancelar os pagamentos vinculados a ele?")) {
                    try {
                        cheque = (Cheque) this.with().findByPrimaryKey(cheque, Session.getUsuario());
                        FrameEstornoCheque frame = new FrameEstornoCheque(this, true, "Verifique o cheque e os recebimentos que serão cancelados...", cheque);
                        new FrameConfig(this, frame);
                        frame.dispose();
                        refreshTransacoes();
                        listarItens();
                        return;
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                        return;
                    } catch (GenericException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            } else {
                if (MessagesDialog.confirmMessageSimNao(this, "Excluir", "Deseja realmente excluir os recebimentos selecionados?")) {
                    ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
                    // NFS-e validation stays on unless the configuration flag equals 1.
                    boolean isValidarNfseAutorizada = !Validate.eq(config.getNaoValidarNfseCancelamentoTransacao(), 1);
                    FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true, "Informe o motivo da exclusão do recebimento...");
                    new FrameConfig(this, frame);
                    // Taken once so every receipt cancelled in this batch gets the same
                    // cancellation timestamp.
                    Timestamp dataCancelamento = DateUtil.getTimestamp();
                    motivo = frame.getMotivo();
                    frame.dispose();
                    // An empty or null reason cancels nothing.
                    if (motivo != null && !motivo.equals("")) {
                        try {
                            TransacaoManager om = (TransacaoManager) FacadeFactoryLocal.newInstance(TransacaoManager.class);
                            ArrayList<TransacaoRecebimento> recebimentos = tbRecebimentos.getSelectedItens();
                            for (TransacaoRecebimento tr : recebimentos) {
                                tr.setMotivo(motivo);
                                // The reason is saved on the receipt before it is cancelled.
                                om.update(tr, Session.getUsuario());
                                om.cancelarRecebimento(tr, motivo, dataCancelamento, Session.getUsuario(), null, isValidarNfseAutorizada);
                            }
                            refreshTransacoes();
                            listarItens();
                        } catch (GenericException e) {
                            e.printStackTrace();
                            MessagesDialog.showException(this, e);
                        } catch (Exception ex) {
                            // Messages containing "Não é possível" are shown to the user. Other
                            // errors are only printed.
                            if (ex.getMessage() != null && ex.getMessage().contains("Não é possível")) {
                                MessagesDialog.errorMessage(this, ex.getMessage());
                            } else {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

	public void findByCodigo() {
		try {

			if (tfCodigo.getValue() == null || tfCodigo.getValue().equals("")) {
				MessagesDialog.informMessage(this, "Informe o código");
				return;
			}
			// The payer selector is cleared before the lookup, so a non-numeric code leaves it
			// empty.
			lovPagador.clear();
			Perfil perfil = new Perfil();

			try {
				perfil.setIdPerfil(new Integer(tfCodigo.getValue()));
			} catch (Exception e) {
				// código não numérico: o perfil fica sem id e nada é buscado
			}
			// Only a numeric code triggers the primary-key lookup.
			if (perfil.getIdPerfil() != null) {
				perfil = (Perfil) this.with().findByPrimaryKey(perfil, Session.getUsuario());
				lovPagador.setValue(perfil);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
}
